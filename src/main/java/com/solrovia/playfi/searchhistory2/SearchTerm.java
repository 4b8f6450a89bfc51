/*
 * Holds one search string; toString returns it unchanged, so printing the object shows the term.
 */
package com.solrovia.playfi.searchhistory2;

public class SearchTerm {

    private String term;

    public String getTerm() {
        return term;
    }

    @Override
    public String toString (){
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
