package com.solrovia.playfi.rhapsody.ui.search;

/**
 * Interface for Fragments that can have their data refreshed without having to re-create them.  Used so that other Fragments
 * can programatically tell siblings to refresh.
 */

interface Refreshable {
    /**
     * Reloads the data in place; SearchHistoryFragment does this by reloading its list view.
     */
    void refresh();
}
