package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * POJO for representing an item in Amazon search history.
 */
public class SearchTerm implements Serializable {

    private String term;

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Returns the bare term, or null when unset.
     */
    @Override
    public String toString() {
        return term;
    }
}
