package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container Fragment that holds Search History and Search Result View
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * Valid States for {@link SearchFragment2}
     */
    private enum State2 {
        /**
         * Start State for {@link SearchFragment2}
         */
        STATE_INITIALIZING("VtunerSearchInitializingFragment"),

        /**
         * State where previous search history is displayed to the user
         */
        STATE_HISTORY("SearchHistoryFragment"),

        /**
         * State where the user can see search results for the search query which is currently typed
         */
        STATE_PREDICTIVE_SEARCH("VtunerPredictiveSearchResultFragment");

        private final String label;

        State2(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    public String getLogTag() {
        return "SearchFragment";
    }

    @Override
    public void onSearchSubmitted(String newText) {
        // Every submitted search goes straight to showFinalSearchResults, which also saves that text to
        // the search history.
        showFinalSearchResults(newText);
    }

    @Override
    protected void onSearchTextChanged(String query) {
        /**
         * If current fragment is at {@link State2#STATE_PREDICTIVE_SEARCH}, then simply update it
         * with new query if its not empty otherwise navigate back.
         * If the current state is not {@link State2#STATE_PREDICTIVE_SEARCH} and the query has text,
         * then navigate to it.
         */
        if(State2.STATE_PREDICTIVE_SEARCH.toString().equals(getCurrentState()) || !org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
            Fragment fragment = findFragmentByState(State2.STATE_PREDICTIVE_SEARCH.toString());
            // If no fragment is registered for the predictive state, the submit does nothing.
            if(fragment!=null) {
                if(TextUtils.isEmpty(query)) {
                    navigateBack();
                } else {
                    SearchResultFragment searchResultFragment = ((SearchResultFragment) fragment);
                    // parseFrequency returns false and changes nothing when the query is blank or
                    // Aa() is false.
                    searchResultFragment.parseFrequency(query);
                }
            }
        } else {
            forwardNavigateToState(State2.STATE_PREDICTIVE_SEARCH.toString(),
                    getSearchResultsFragment(query));
        }
    }

    /**
     * @param query String query to search its corresponding result
     *
     * @return Returns an instance of {@link SearchResultFragment}
     */
    public SearchResultFragment getSearchResultsFragment(String query) {
        Logger.debug(logTag, "getSearchResultsFragment this [" + this + "]");
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        // This key must match the one SearchResultFragment reads in onCreate and in restoreResults.
        args.putString("com.solrovia.playfi.vtuner.extras.search_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this method to show Final Search Results to the users
     * @param result Search query corresponding to final search result
     */
    public void showFinalSearchResults(String result) {
        Logger.debug(logTag, "showFinalSearchResults this [" + this + "]");
        validateConfiguration();

        // Navigation happens only when results are not already showing. Otherwise the existing
        // results fragment is kept.
        if(!State2.STATE_PREDICTIVE_SEARCH.toString().equals(getCurrentState())) {
            forwardNavigateToState(State2.STATE_PREDICTIVE_SEARCH.toString(),
                    getSearchResultsFragment(result));
        }

        //Save to search history
        VtunerManager.getInstance().saveAsync(result);

        // This runs whether or not navigation happened above.
        setSearchQuery(result, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * When current state is {@link State2#STATE_INITIALIZING}, then navigate to {@link State2#STATE_HISTORY}
         */
        if(State2.STATE_INITIALIZING.toString().equals(getCurrentState())) {
            forwardNavigateToState(State2.STATE_HISTORY.toString(), getSearchHistoryFragment());
        }
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        //Contains hashmap of Current state -> Next State
        Map<String, String> backNavigationMap = new HashMap<>();
        // The back chain runs from predictive search to history, and from history to initializing.
        backNavigationMap.put(State2.STATE_PREDICTIVE_SEARCH.toString(),
                State2.STATE_HISTORY.toString());
        backNavigationMap.put(State2.STATE_HISTORY.toString(), State2.STATE_INITIALIZING.toString());
        return backNavigationMap;
    }

    @Override
    protected String getInitialState2() {
        return State2.STATE_INITIALIZING.toString();
    }

    @Override
    protected List<String> getStates2() {
        List<String> frameStates = new ArrayList<>();
        // States are listed in enum declaration order, so a state added to the enum is registered
        // automatically.
        for (State2 state : EnumSet.allOf(State2.class)) {
            frameStates.add(state.toString());
        }
        return frameStates;
    }

    @Override
    protected void onSearchCleared() {
        // Clearing the search only revalidates the configuration. It does not navigate.
        validateConfiguration();
    }

    /**
     * @return the {@link SearchHistoryFragment} that should be used for presenting the
     * search history to the user. Can be overridden.
     */
    public SearchHistoryFragment getSearchHistoryFragment() {
        Logger.debug(logTag, "getSearchHistory this [" + this + "]");
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        return fragment;
    }
}
