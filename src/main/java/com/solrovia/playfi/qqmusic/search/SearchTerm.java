/*
 * One search-history row, holding its database id and term text. toString returns the term.
 */
package com.solrovia.playfi.qqmusic.search;

public class SearchTerm {
    private long id;
    private String term;
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return term;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
