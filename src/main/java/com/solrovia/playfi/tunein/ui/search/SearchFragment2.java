package com.solrovia.playfi.tunein.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.BaseSearchFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Fragment for the TuneIn Search screen.
 *
 * TuneIn supports these states:
 * - Initializing state
 * - Search history state
 * - Predictive search state
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * Each label is the state name given to the base class. getStates2, the back map and
     * getInitialState2 all use these strings, so renaming one changes navigation.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("SearchResultFragment");

        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private SearchResultsFragment createPredictiveResultsFragment(String searchQuery) {
        Logger.debug(logTag, "getPredictiveSearchResultsFragment this [" + SearchFragment2.this + "]");

        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        final Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.tunein.extras.search_query", searchQuery);
        searchResultsFragment.setArguments(args);
        return searchResultsFragment;
    }

    private SearchHistoryFragment createSearchHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + SearchFragment2.this + "]");

        SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
        return searchHistoryFragment;
    }

    @Override
    protected void onSearchSubmitted(String searchQuery) {
        // Queries of one character or fewer are ignored. The query passed in the arguments goes
        // through this same rule.
        if (searchQuery.length() > 1) {
            setSearchQuery(searchQuery, false);
            // A new results fragment is created only when entering the predictive state, not on
            // every submit.
            if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
                forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveResultsFragment(searchQuery));
            }
            setSearchQuery(searchQuery, false);
        }
    }

    @Override
    protected void onSearchTextChanged(String searchQuery) {
        // A short query also takes this branch, so it never creates a results fragment.
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel()) || searchQuery.length() <= 1) {
            // no forward navigation required.  Instead, pass search query down to second fragment.
            Fragment fragment = findFragmentByState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel());
            // With no results fragment, such as a short query from the history state, typing
            // does nothing. An empty or one-character query from the results state navigates back.
            if (fragment != null) {
                if (StringUtils.isNotBlank(searchQuery) && searchQuery.length() > 1) {
                    ((SearchResultsFragment)fragment).search(searchQuery);
                } else {
                    navigateBack();
                }
            }
        } else {
            // search fragment not loaded.  need to forward to state, passing population search query.
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveResultsFragment(searchQuery));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            clearSearchFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // if we have no state, go to history
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createSearchHistoryFragment());
        }

        // if we were launched with a search query, execute it now
        if (getArguments() != null && getArguments().containsKey("com.solrovia.playfi.tunein.extras.search_query")) {
            onSearchSubmitted(getArguments().getString("com.solrovia.playfi.tunein.extras.search_query"));
        }
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        Map<String, String> stateMap = new HashMap<>();
        // Back goes from results to history, then from history to initializing.
        stateMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        stateMap.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return stateMap;
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getStates2() {
        List<String> stateList = new ArrayList<>();
        // EnumSet iterates in declaration order, so the list order matches the enum.
        for (SearchState state : EnumSet.allOf(SearchState.class)) {
            stateList.add(state.getLabel());
        }
        return stateList;
    }

    @Override
    protected void onSearchCleared() {
        validateConfiguration();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_TuneIn;
    }

    @Override
    public String getLogTag() {
        return "TuneInSearchFragment";
    }

    /**
     * Puts the query of a new search intent into this screen's search box and runs it.
     */
    public void setSearchQuery(String searchQuery) {
        setSearchQuery(searchQuery, true);
    }
}
