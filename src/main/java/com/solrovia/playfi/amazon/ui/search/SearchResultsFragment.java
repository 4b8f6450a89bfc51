/*
 * Shows one set of search results taken whole from the fragment arguments: onCreate reads the
 * BrowseSuperSet and query text, and fetchBrowseSet hands that set to the AmazonBrowseFragment
 * base instead of fetching one. The query is the action-bar title, and the broadcast action names
 * include the resolved node title.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager;
import com.solrovia.playfi.amazon.ui.browse.AmazonBrowseFragment;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;

/**
 * To show search results.
 */
public class SearchResultsFragment extends AmazonBrowseFragment {

    /**
     * Read from the arguments in onCreate; resolveTitle dereferences it without a null check, so
     * the arguments must carry it.
     */
    private BrowseSuperSet searchResult;

    private String searchQuery;

    /**
     * Uses the title of the node's own summary, and falls back to the query when the description,
     * summary or title is null. For example, a node without a summary under the query "jazz"
     * resolves to "jazz".
     */
    private String resolveTitle() {
        String title;
        if (null != searchResult.getNodeDescription() && null != searchResult.getNodeDescription().getSelfSummary() && null != searchResult.getNodeDescription().getSelfSummary().getTitle()) {
            title = searchResult.getNodeDescription().getSelfSummary().getTitle();
        } else {
            title = searchQuery;
        }
        return title;
    }

    @Override
    protected final AmazonPlaybackManager.ContainerType getBrowseType() {
        return AmazonPlaybackManager.ContainerType.SEARCH;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (null != bundle) {
            // These keys are the same ones SearchResultsTabFragment writes when it builds each tab
            // page.
            searchResult = (BrowseSuperSet) bundle.getSerializable("com.solrovia.playfi.amazon.extra.search_result_object");
            searchQuery =  bundle.getString("com.solrovia.playfi.amazon.extra.search_query");
        }
    }

    @Override
    protected final String getFirstActionName() {
        // The title is embedded so each tab page gets its own actions. Example: title "Albums"
        // gives "com.solrovia.playfi.amazon.searchAlbums_result_failed". Keep the success action in
        // the same form.
        return "com.solrovia.playfi.amazon.search" + resolveTitle() + "_result_failed";
    }

    @Override
    protected final String getSecondActionName() {
        return "com.solrovia.playfi.amazon.search" + resolveTitle() + "_result_success";
    }

    @Override
    public final String getLogTag() {
        return "SearchResultsFragment";
    }

    @Override
    protected BrowseSuperSet fetchBrowseSet() {
        // Returns the set passed in through the arguments, so no request is made for the first
        // page.
        return searchResult;
    }

    @Override
    protected void onNextPageToken(final String nextPageToken) {
        // Intentionally empty: the next page token is not kept
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The query is always shown as the title, even when resolveTitle finds a node title for
        // the action names.
        return searchQuery;
    }

    @Override
    protected int getSearchMenuResId() {
        return -1;
    }

    @Override
    protected String getBrowseSubString() {
        return null;
    }

    @Override
    protected String getBrowseString() {
        return null;
    }
}
