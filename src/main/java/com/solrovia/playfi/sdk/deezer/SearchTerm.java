/*
 * Serializable holder for one search-history term; DeezerCache fills in only the term when it
 * reads rows.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

public class SearchTerm implements Serializable {
    /**
     * The search term associated with this DeezerSearchTerm
     */
    private String term;

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return this.term;
    }

    @Override
    public String toString() {
        return "DeezerSearchTerm{" +
                "mSearchTerm='" + term + '\'' +
                '}';
    }
}
