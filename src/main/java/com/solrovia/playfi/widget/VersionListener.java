/*
 * Single-callback interface for submitting a search query string.
 */
package com.solrovia.playfi.widget;

public interface VersionListener {

    public void submitSearch(String query);
}
