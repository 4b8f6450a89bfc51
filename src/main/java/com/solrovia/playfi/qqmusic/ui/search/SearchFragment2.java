/*
 * Runs the QQ Music search screen as a state machine over four child screens named by SearchState:
 * an initializing placeholder, search history, predictive suggestions and final results. Typing
 * moves to suggestions, submitting or tapping a suggestion moves to final results, and back
 * navigation follows a fixed map toward history. The base class tracks the current state; this
 * class supplies the names, the back map and the fragment for each state.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search screen that switches between the history, predictive and final result fragments.
 *
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * State names are the keys for navigation and fragment lookup. Two of them are also written
     * out literally below, so they must stay in step.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment"),
        STATE_FINAL_RESULTS("SearchResultFragment");

        private final String fragmentName;

        SearchState(String fragmentName) {
            this.fragmentName = fragmentName;
        }

        public String getFragmentName() {
            return fragmentName;
        }
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getFragmentName();
    }

    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        for (SearchState nameState : EnumSet.allOf(SearchState.class)) {
            states.add(nameState.getFragmentName());
        }
        return states;
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        Map<String, String> backNavMap = new HashMap<>();
        // Both result states step back to history, and history steps back to initializing;
        // initializing has no entry.
        backNavMap.put(SearchState.STATE_FINAL_RESULTS.getFragmentName(), SearchState.STATE_HISTORY.getFragmentName());
        backNavMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName(), SearchState.STATE_HISTORY.getFragmentName());
        backNavMap.put(SearchState.STATE_HISTORY.getFragmentName(), SearchState.STATE_INITIALIZING.getFragmentName());
        return backNavMap;
    }

    @Override
    protected void onSearchSubmitted(String newText) {
        // Every submitted search goes straight to the final results state, not the predictive one.
        performSearch(newText);
    }

    @Override
    protected void onSearchTextChanged(String query) {
        String currentState = getCurrentState();
        // Editing the text while final results are shown first steps back, which the map sends to
        // history, and then re-reads the state.
        if (SearchState.STATE_FINAL_RESULTS.getFragmentName().equals(currentState)) {
            navigateBack();
            currentState = getCurrentState();
        }
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName().equals(currentState)) {
            // From any state other than predictive, a new predictive fragment is pushed with the
            // query as its argument, even when the query is empty.
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName(), createPredictiveFragment(query));
        } else {
            final Fragment fragment = findFragmentByState("PredictiveSearchResultFragment");
            if (fragment != null) {
                // Already in the predictive state, non-empty text re-runs the existing fragment's
                // search, while cleared text steps back to history.
                if (!TextUtils.isEmpty(query)) {
                    ((PredictiveSearchResultFragment) fragment).searchArtist(query);
                } else {
                    navigateBack();
                }
            }
        }
    }

    @Override
    protected void onSearchCleared() {
        validateConfiguration();
    }

    public void performSearch(String query) {
        // Serves both submitted text and suggestion taps. It sets the search box and tells the
        // manager about the query. Final results are pushed only if not already shown, so an
        // existing results screen keeps the query it was created with.
        setSearchQuery(query, false);
        QQMusicManager.getInstance().notifyTokenAsync(query);
        if (!SearchState.STATE_FINAL_RESULTS.getFragmentName().equals(getCurrentState())) {
            forwardNavigateToState(SearchState.STATE_FINAL_RESULTS.getFragmentName(), createFinalResultsFragment(query));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This literal is the final-results state name.
        if (getCurrentState().equals("SearchResultFragment")) {
            clearSearchFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fresh screen still in the initializing state moves on to history; a restored
        // screen in another state stays where it was.
        if (SearchState.STATE_INITIALIZING.getFragmentName().equals(getCurrentState())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getFragmentName(), createHistoryFragment());
        }
    }

    private SearchHistoryFragment createHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        SearchHistoryFragment searchHistoryFragment= new SearchHistoryFragment();
        return searchHistoryFragment;
    }

    private SearchResultFragment createFinalResultsFragment(String artistName) {
        Logger.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");
        validateConfiguration();
        SearchResultFragment searchResultFragment= new SearchResultFragment();
        Bundle bundle = new Bundle();
        // The final query travels as a fragment argument, read by
        // SearchResultFragment.fetchTracks.
        bundle.putString("com.solrovia.playfi.qqmusic.extra.artist_name", artistName);
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    private PredictiveSearchResultFragment createPredictiveFragment(String artistName) {
        Logger.debug(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");
        PredictiveSearchResultFragment searchResultFragment= new PredictiveSearchResultFragment();
        Bundle bundle = new Bundle();
        // The predictive fragment gets its first query the same way; later text arrives through
        // searchArtist.
        bundle.putString("com.solrovia.playfi.qqmusic.extra.artist_name", artistName);
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public String getLogTag() {
        return "QQMusicSearchFragment";
    }
}
