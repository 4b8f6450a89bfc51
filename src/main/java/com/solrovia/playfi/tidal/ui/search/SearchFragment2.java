/*
 * Drives Tidal search as a small state machine in which each state is a label naming a child
 * fragment, while the base class tracks the current state and moves between them via
 * forwardNavigateToState and navigateBack. It starts in the initializing state and pushes the
 * history screen once the activity exists. Submitted text opens or updates a predictive results
 * screen, whereas a text-change event sets the query, notifies TidalUiManager with the user id and
 * pushes a final results screen. getBackNavigationMap2 sends both results screens back to history,
 * and history back to initializing.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link com.solrovia.playfi.widget.BaseSearchFragment} that handles all search events for Tidal and
 * updates the state of the fragment so new Fragments are added as the search is used.
 */
public class SearchFragment2 extends BaseSearchFragment {
    /**
     * Labels must stay distinct, since states are compared and looked up by these strings.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment"),
        STATE_FINAL_RESULTS("SearchResultFragment");

        private final String label;

        SearchState(String label){
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each call builds a new fragment carrying the query under the search query extra.
     */
    private SearchAllResultFragment createFinalResultsFragment(String searchQuery) {
        Logger.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");
        validateConfiguration();

        SearchAllResultFragment finalResultsFragment = new SearchAllResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        finalResultsFragment.setArguments(args);
        return finalResultsFragment;
    }

    private SearchAllResultFragment createPredictiveResultsFragment(String searchQuery) {
        Logger.debug(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");

        // Returned under the SearchAllResultFragment type, yet it is the predictive subclass that
        // onSearchSubmitted later finds by state and casts back.
        PredictiveSearchResultFragment predictiveResultsFragment = new PredictiveSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        predictiveResultsFragment.setArguments(args);
        return predictiveResultsFragment;
    }

    private SearchHistoryFragment createHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    @Override
    public void onSearchTextChanged(String query) {
        setSearchQuery(query,false);
        TidalUiManager.getInstance().notifyAsync(query, TidalManager.getInstance().getUserId());
        // Skips the push when final results are already shown, so repeated text changes do not stack
        // another results screen.
        if(!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            forwardNavigateToState(SearchState.STATE_FINAL_RESULTS.getLabel(), createFinalResultsFragment(query));
        }
    }

    @Override
    protected void onSearchSubmitted(String newText){
        String currentState = getCurrentState();
        // From final results, steps back first so the check below sees the state underneath, which
        // the back map gives as history.
        if(currentState.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            navigateBack();
            currentState = getCurrentState();
        }

        // From any state except predictive, pushes a new predictive screen built from the
        // submitted text, even when that text is empty.
        if(!currentState.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveResultsFragment(newText));
        }
        else {
            // The literal equals STATE_PREDICTIVE_SEARCH's label.
            Fragment predictiveFragment = findFragmentByState("PredictiveSearchResultFragment");

            // When no fragment is found for that state, the submission is ignored.
            if(predictiveFragment != null) {
                // Non-empty text refreshes the existing predictive screen in place through its
                // delayed updateQuery; empty text leaves predictive search by going back.
                if (!TextUtils.isEmpty(newText)) {
                    ((PredictiveSearchResultFragment) predictiveFragment).updateQuery(newText);

                } else {
                    navigateBack();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The literal equals the final results label, so on returning to final results the search
        // field loses focus.
        if (getCurrentState().equals("SearchResultFragment")) {
            clearSearchFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Acts only from the initial state, so history is pushed once and not again when the
        // current state is already later.
        if(getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createHistoryFragment());
        }
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        // Maps each state to the state back leads to; initializing has no entry and so no defined
        // predecessor.
        Map<String, String> backwardFragmentMap = new HashMap<>();
        backwardFragmentMap.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        backwardFragmentMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        backwardFragmentMap.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return backwardFragmentMap;
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getStates2() {
        List<String> stateList = new ArrayList<>();
        // EnumSet iterates in declaration order, giving initializing, history, predictive, final
        // results.
        EnumSet<SearchState> states = EnumSet.allOf(SearchState.class);
        for(SearchState state : states){
            stateList.add(state.getLabel());
        }
        return stateList;
    }

    @Override
    protected void onSearchCleared(){
        // Clearing the text only calls validateConfiguration and leaves the current state
        // unchanged.
        validateConfiguration();
    }

    @Override
    protected int getThemeResId() {
           return com.philips.playfi.R.style.Theme_Tidal;
    }

    @Override
    public String getLogTag() {
          return "TidalSearchFragment";
    }
}
