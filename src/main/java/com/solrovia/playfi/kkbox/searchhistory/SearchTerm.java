/*
 * Mutable holder for one search string; toString returns the term itself, so it is null until set.
 */
package com.solrovia.playfi.kkbox.searchhistory;

/**
 * Holds a KKBox search term.
 *
 */
public class SearchTerm {
    private String term;

    public String getTerm() {
        return term;
    }

    @Override
    public String toString() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

}
