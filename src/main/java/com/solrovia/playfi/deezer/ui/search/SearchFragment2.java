/*
 * Runs the search screen as a four-state machine on BaseSearchFragment, where each state is a tag
 * string tied to a child fragment: initializing, history, autocomplete and final results. Typed
 * text moves between history and autocomplete. Submitting, or tapping a suggestion, calls search,
 * which records the query with setPreference and opens final results. The back map returns
 * autocomplete and final results to history, and history to initializing. onActivityCreated leaves
 * the initializing state for history.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment2 extends BaseSearchFragment {

    /**
     * The labels are the state tags the base class sees. getStates2, getBackNavigationMap2,
     * getInitialState2 and every navigation call take them from here.
     */
    private enum SearchState {

        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_AUTOCOMPLETE_SEARCH("AutoCompleteSearchResultFragment"),
        STATE_FINAL_RESULTS("FullSearchResultsFragment");

        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each factory puts the query under the same argument key the child fragments read in
     * onCreate.
     */
    @Nullable
    private AutoCompleteSearchFragment createAutoCompleteFragment(String query) {
        Logger.debug(getLogTag(), "getAutoCompleteSearchResultsFragment this [" + this + "]");

        AutoCompleteSearchFragment fragment = new AutoCompleteSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.deezer.extra.search_query", query);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    private FinalSearchResultsFragment createFinalResultsFragment(String query) {
        Logger.debug(getLogTag(), "getFinalSearchResultsFragment this [" + this + "]");
        validateConfiguration();

        FinalSearchResultsFragment fragment = new FinalSearchResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.deezer.extra.search_query", query);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    private SearchHistoryFragment createHistoryFragment() {
        Logger.debug(getLogTag(), "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    @Override
    protected void onSearchSubmitted(String query) {
        // A query submitted from the box passes a null origin. A tapped suggestion passes the
        // TRACKS category instead.
        search(query, null);
    }

    @Override
    protected void onSearchTextChanged(String query) {

        // Whitespace-only text (non-empty, but zero length after trimming) empties the box and
        // shows history. For example, "   " shows history, while "" falls through to the checks
        // below.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(query) && query.trim().length() == 0) {
            setSearchQuery("", false);
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createHistoryFragment());
            return;
        }

        String tag = getCurrentState();

        // From final results the screen steps back first, to history per the back map, so typing
        // starts a fresh autocomplete.
        if (tag.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            navigateBack();
            tag = getCurrentState();
        }

        // Any state other than autocomplete pushes a new autocomplete fragment built with the
        // current text.
        if (!tag.equals(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel())) {
            forwardNavigateToState(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), createAutoCompleteFragment(query));
        } else {
            // When autocomplete is already shown, non-empty text updates that fragment in place,
            // and empty text steps back to history.
            Fragment autoCompleteSearchFragment = findFragmentByState(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel());

            if (autoCompleteSearchFragment != null) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
                    ((AutoCompleteSearchFragment) autoCompleteSearchFragment).updateQuery(query);
                } else {
                    navigateBack();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to final results removes focus from the search box.
        if (getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            clearSearchFocus();
        }
    }

    /**
     * Public so AutoCompleteSearchFragment can call it. The box and preference are always updated,
     * but a new results fragment is pushed only when final results is not already current.
     */
    public void search(String query, String origin) {
        setSearchQuery(query, false);
        DeezerFacade.getInstance().setPreference(query, origin);

        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            forwardNavigateToState(SearchState.STATE_FINAL_RESULTS.getLabel(), createFinalResultsFragment(query));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the initializing state is replaced, so a state restored after recreation is kept.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createHistoryFragment());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    protected Map<String, String> getBackNavigationMap2() {
        Map<String, String> map = new HashMap<>();

        // Each entry maps a state to the state back navigation returns to.
        map.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        map.put(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        map.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());

        return map;
    }

    @NonNull
    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @NonNull
    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        // States are listed in enum declaration order.
        for (SearchState state : EnumSet.allOf(SearchState.class)) {
            if (state != null) {
                states.add(state.getLabel());
            }
        }
        return states;
    }

    @NonNull
    @Override
    protected String getSearchHint() {
        return getString(R.string.Deezer_Search_Message);
    }

    @Override
    protected void onSearchCleared() {
        validateConfiguration();
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_Deezer;
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return "DeezerSearchFragment";
    }

}
