/*
 * Holds one search-history term and its tab index. toString returns the term, so any view that
 * prints items through toString shows the term.
 */
package com.solrovia.playfi.searchhistory;

public class SearchHistoryItem {

    private String term;
    private int tabIndex;

    public String getTerm() {
        return term;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public String toString() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
