package com.solrovia.playfi.rhapsody.ui.search;

/**
 * Interface for <code>Fragment</code>s that can perform a search with a query.
 */

interface SearchListener {
    /**
     * Method that must be implemented by classes that wish to receive search requests.
     *
     * @param query to perform the search with
     */
    void search(String query);
}
