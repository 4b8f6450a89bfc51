/*
 * Splits a search result into tab pages, one SearchResultsFragment per category node that has a
 * title in the result's item list. Each page gets a new BrowseSuperSet holding that category's
 * node description, plus the same query, under the bundle keys that SearchResultsFragment reads.
 * The query is also the pager title.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsTabFragment extends BaseTabPagerFragment {

    /**
     * Set in onCreate from the arguments; getPageItems dereferences it without a check, so the
     * arguments must carry it.
     */
    private BrowseSuperSet searchResult;

    /**
     * Passed on to every page, so each page's action-bar title is the query.
     */
    private String searchQuery;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (null != bundle) {
            searchResult = (BrowseSuperSet) bundle.getSerializable("com.solrovia.playfi.amazon.extra.search_result_object");
            searchQuery =  bundle.getString("com.solrovia.playfi.amazon.extra.search_query");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return searchQuery;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected List<FragmentTag> getPageItems() {

        List<FragmentTag> pageItems = new ArrayList<>();

        final NavigationNodeDescription navigationNodeDescription = searchResult.getNodeDescription();
        if (null != navigationNodeDescription && null != navigationNodeDescription.getItems()) {
            final ItemDescriptions itemDescriptions = navigationNodeDescription.getItems();
            // Indexes getItemsList() up to getItemDescCount(), so the count must not exceed the
            // array length.
            for (int index = 0; index < itemDescriptions.getItemDescCount(); index++) {
                final NavigationNodeSummary navigationNodeSummary = itemDescriptions.getItemsList()[index].getNavigationNodeSummary();

                final String title = navigationNodeSummary.getTitle();

                // One results page per titled category
                if (StringUtils.isNotEmpty(title)) {
                    final SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                    final BrowseSuperSet browseSuperSet = new BrowseSuperSet();
                    browseSuperSet.setIsBaseUrlChanged(false);
                    // Each page sees only its own category's description, so its resolveTitle
                    // yields the category title and its broadcast actions differ from the other
                    // tabs'.
                    browseSuperSet.setNodeDescripiotn(navigationNodeSummary.getNavigationNodeDescription());
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("com.solrovia.playfi.amazon.extra.search_result_object", browseSuperSet);
                    bundle.putString("com.solrovia.playfi.amazon.extra.search_query", searchQuery);
                    searchResultsFragment.setArguments(bundle);

                    pageItems.add(new FragmentTag(searchResultsFragment, title));
                }
            }
        }

        return pageItems;
    }


    @Override
    protected String getLogTag() {
        return "SearchResultsTabFragment";
    }
}
