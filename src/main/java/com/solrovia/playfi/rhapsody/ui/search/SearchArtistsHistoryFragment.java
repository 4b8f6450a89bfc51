/*
 * Artists page of the search history: category 0 plus the failure and success action names for its
 * broadcasts.
 */
package com.solrovia.playfi.rhapsody.ui.search;

public class SearchArtistsHistoryFragment extends SearchHistoryFragment {

    @Override
    protected int getCategory() {
        // Category 0 matches this page's position in SearchHistoryFragment2.
        return 0;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.artists_search_history_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.artists_search_history_success";
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /* =========== Constants =========== */
    private static final String LOG_TAG = "RhapsodySearchArtistsHistoryFragment";
}
