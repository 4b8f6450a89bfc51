package com.solrovia.playfi.mediabrowser.ui.search;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.widget.BaseSearchFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to serve all search functionality
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * The query travels to the result fragment in its arguments under this key.
     */
    private SearchResultFragment createSearchFragment(final String searchQuery){
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.mediabrowser_extra_search_query", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    private SearchHistoryFragment createHistoryFragment(){
        return new SearchHistoryFragment();
    }

    @Override
    protected void onSearchSubmitted(String searchText) {
        // Every submitted search runs the full search path, including the history update.
        showFinalSearchResults(searchText);
    }

    @Override
    protected void onSearchTextChanged(String searchText) {
        //Create a new search fragment if there is a new search term and
        //current fragment is not the search one.
        if(!getCurrentState().equals(SearchStateTag.SEARCH_STATE.toString()) &&
                StringUtils.isNotEmpty(searchText)
                ){
            forwardNavigateToState(SearchStateTag.SEARCH_STATE.toString(), createSearchFragment(searchText));
        } else {
            //Otherwise update the search operand in the existing fragment
            //Ensure the search fragment is there
            Fragment searchFragment = findFragmentByState(SearchStateTag.SEARCH_STATE.toString());

            // If no search fragment exists, the submit is dropped.
            if(searchFragment != null){
                // When StringUtils.isEmpty holds for the text, the search state is left instead of being
                // updated.
                if(StringUtils.isEmpty(searchText)){
                    navigateBack();
                } else {
                    ((SearchResultFragment) searchFragment).updateSearchQuery(searchText);
                }
            }
        }

    }

    public void showFinalSearchResults(String searchQuery) {
        Logger.debug(logTag, "showFinalSearchResults this [" + this + "]");
        validateConfiguration();
        //Only navigate forward when the current fragment is not already the search fragment.
        if(!getCurrentState().equals(SearchStateTag.SEARCH_STATE.toString())) {
            forwardNavigateToState(SearchStateTag.SEARCH_STATE.toString(), createSearchFragment(searchQuery));
        }
        // History is updated on every call, even when the search state is already showing.
        MediaBrowserSingleton.getInstance().updateSearchHistory(searchQuery);
        setSearchQuery(searchQuery, false);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
    }


    @Override
    protected Map<String, String> getBackNavigationMap2() {
        // Back from search returns to the initial state; the history state has no entry here.
        Map<String, String> map = new HashMap<>();
        map.put(SearchStateTag.SEARCH_STATE.toString(), SearchStateTag.INITIAL_STATE.toString());
        return map;
    }

    @Override
    protected String getInitialState2() {
        return SearchStateTag.INITIAL_STATE.toString();
    }

    @Override
    protected List<String> getStates2() {
        List<String> stringValues = new ArrayList<>();
        // State names are the tag strings, listed in enum declaration order.
        for (SearchStateTag ssTag : EnumSet.allOf(SearchStateTag.class)) {
            stringValues.add(ssTag.toString());
        }
        return stringValues;
    }


    @Override
    protected void onSearchCleared(){
        validateConfiguration();
    }

    public enum SearchStateTag{
        INITIAL_STATE("media_browser_initial_fragment_tag"),
        HISTORY_STATE("media_browser_history_fragment_tag"),
        SEARCH_STATE("media_browser_search_fragment_tag");

        private final String tag;

        SearchStateTag(String tag){
            this.tag = tag;
        }

        @Override
        public String toString() {
            return this.tag;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Show the history fragment while still in the initial state.
        if(getCurrentState().equals(SearchStateTag.INITIAL_STATE.toString())){
            forwardNavigateToState(SearchStateTag.HISTORY_STATE.toString(), createHistoryFragment());
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    public String getLogTag() {
        return "MediaSearchFragment";
    }
}
