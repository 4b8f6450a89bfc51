/*
 * Drives a KKBox search screen through three states (initializing, history and predictive
 * results), each identified to the base class by its enum label string. When the activity is
 * created in the initializing state, a history child is pushed. Typed or submitted text then
 * pushes a results child that carries the query in its arguments, or updates the results child
 * that is already there. Back navigation follows the map returned here: results go back to
 * history, and history goes back to initializing. Submitting a query also deletes that query's
 * entry from the KKBox singleton's cache before the query is handed to the base search field.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.widget.BaseSearchFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specific implementation of the BaseSearchFragment for KKBox.
 */
public class SearchFragment2 extends BaseSearchFragment {
    /**
     * States are exchanged with the base class only as strings. Because toString returns the
     * label, every state comparison and every back-map key depends on these labels staying
     * distinct.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"), STATE_HISTORY("SearchHistoryFragment"), STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private SearchHistoryFragment createHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /**
     * The query travels to the results fragment as an argument under the search-query key, so the
     * new fragment starts with the text that caused it to be created.
     */
    private PredictiveSearchResultFragment createPredictiveFragment(String query) {
        Logger.debug(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");
        PredictiveSearchResultFragment newFragment = new PredictiveSearchResultFragment();
        Bundle newFragmentBundle = new Bundle();
        newFragmentBundle.putString("com.solrovia.playfi.kkbox.extra.search_query", query);
        newFragment.setArguments(newFragmentBundle);
        return newFragment;
    }

    private void showSearchResults(final String query) {
        Logger.debug(logTag, "showFinalSearchResults this [" + this + "]");

        validateConfiguration();

        // A new results fragment is pushed only if results are not already showing. Otherwise the
        // existing one stays in place and only setSearchQuery below changes the query.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.toString())) {
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createPredictiveFragment(query));
        }

        // The query's cache entry is removed before the query is set, so this happens on every
        // submit, including submits made while the results state is already current.
        KKBoxSingleton.getInstance().deleteCacheEntry(query);
        setSearchQuery(query, false);
    }

    @Override
    public void onSearchSubmitted(String s) {
        showSearchResults(s);
    }

    @Override
    protected void onSearchTextChanged(String query) {
        // A new results fragment is pushed only when results are not already showing and the query is
        // not empty. Otherwise any existing results fragment is reused.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.toString()) && StringUtils.isNotEmpty(query)) {
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createPredictiveFragment(query));
        } else {
            Fragment resultsFragment = findFragmentByState(SearchState.STATE_PREDICTIVE_SEARCH.toString());
            // With no results fragment in place, the text change does nothing.
            if (resultsFragment != null) {
                // An empty query steps back, to history per the back map, instead of updating the
                // results with nothing.
                if (TextUtils.isEmpty(query)) {
                    navigateBack();
                } else {
                    ((PredictiveSearchResultFragment) resultsFragment).updateQuery(query);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The history child is pushed only from the initializing state. If the current state is
        // already history or results, nothing is pushed here.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.toString())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.toString(), createHistoryFragment());
        }
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        // A new map is built on each call. Initializing has no entry of its own, so it is the end
        // of the back chain: results, then history, then initializing.
        Map<String, String> navMap = new HashMap<>();
        navMap.put(SearchState.STATE_PREDICTIVE_SEARCH.toString(), SearchState.STATE_HISTORY.toString());
        navMap.put(SearchState.STATE_HISTORY.toString(), SearchState.STATE_INITIALIZING.toString());
        return navMap;
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.toString();
    }

    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the list is always initializing,
        // history, predictive results.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            states.add(searchState.toString());
        }
        return states;
    }

    @Override
    protected String getSearchHint() {
        return getResources().getString(R.string.KKBox_Enter_Search_Term);
    }

    @Override
    protected void onSearchCleared() {
        // Clearing only revalidates the configuration. It changes no state and pushes or pops no
        // fragment.
        validateConfiguration();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected String getLogTag() {
        return "KKBoxSearchFragment";
    }
}
