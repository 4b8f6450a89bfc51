package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search screen for Qobuz that switches between the search history, autocomplete suggestions and the final results.
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * Labels are the state keys compared throughout. Two of them also appear as literals below
     * ("AutoCompleteSearchResultFragment" and "SearchResultsFragment"), so renaming a label means
     * changing those too.
     */
    private enum SearchState {
        STATE_INITIALIZING ("SearchInitializingFragment"),
        STATE_HISTORY ("SearchHistoryFragment"),
        STATE_AUTOCOMPLETE_SEARCH ("AutoCompleteSearchResultFragment"),
        STATE_FINAL_RESULTS("SearchResultsFragment");


        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    @Override
    protected String getLogTag() {
        return "SearchFragment";
    }


    @Override
    protected void onSearchSubmitted(String newText) {
        // Submitted text goes straight to the final results, not to the suggestions.
        performSearch(newText);
    }

    @Override
    protected void onSearchTextChanged(String query) {

        // When final results are showing, steps back first (the back map leads to history). The
        // state is then re-read so the checks below see the new one.
        String currentState = getCurrentState();

        if (currentState.equals(SearchState.STATE_FINAL_RESULTS.getLabel())){
            navigateBack();
            currentState = getCurrentState();
        }

        // Opens suggestions only if they are not already showing and the trimmed query has at
        // least 2 characters. For example, "a " trims to 1 character and takes the else branch.
        if (!currentState.equals(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel())
                && query.trim().length() > 1) {
            forwardNavigateToState(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), createAutoCompleteFragment(query));
        } else {
            // Reuses an existing suggestions fragment in place. A query that is too short leaves
            // it by navigating back. Without such a fragment nothing happens.
            Fragment searchResultFragment = findFragmentByState("AutoCompleteSearchResultFragment");
            if (searchResultFragment != null) {
                if (!TextUtils.isEmpty(query) && query.trim().length() > 1) {
                    ((AutoCompleteSearchResultsFragment) searchResultFragment).updateSearchQuery(query);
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

    /**
     * Stores the query and shows the final search results for it, unless they are already shown.
     *
     * @param query search query
     */
    public void performSearch(String query) {
        // The query is stored every time. A results fragment is created only when results are not
        // already current, so repeating a search on the results screen creates none.
        setSearchQuery(query, false);
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            forwardNavigateToState(SearchState.STATE_FINAL_RESULTS.getLabel(), createFinalResultsFragment(query));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes search focus only when returning to the results screen.
        if (getCurrentState().equals("SearchResultsFragment")) {
            clearSearchFocus();
        }
    }

    /**
     * Hides the cursor of the search view and shows the search history when still initializing.
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                //Use reflection to hide the cursor when editing the search view
                AutoCompleteTextView textView = (AutoCompleteTextView) actionBar.getCustomView()
                        .findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);

                // Setting the cursor drawable resource to 0 hides the cursor. Any failure is
                // caught and printed, so the screen still opens with the default cursor.
                try {
                    Field f;
                    f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(textView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Moves to history only from the initial state. Any other current state is left as it is.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createHistoryFragment());
        }
    }

    /**
     * Create and return a new instance of the {@link SearchHistoryFragment}
     *
     * @return newly instantiated {@link SearchHistoryFragment} instance
     */
    private SearchHistoryFragment createHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /**
     * Create and return a new instance of the {@link AutoCompleteSearchResultsFragment} for the given query
     *
     * @param query search query
     * @return newly instantiated {@link AutoCompleteSearchResultsFragment} instance
     */
    private Fragment createAutoCompleteFragment(String query) {
        Logger.debug(logTag, "getAutoCompleteSearchResultsFragment this [" + this + "]");
        AutoCompleteSearchResultsFragment fragment = new AutoCompleteSearchResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.qobuz.extra.search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Create and return a new instance of the {@link SearchResultFragment} for the given query
     *
     * @param query search query
     * @return newly instantiated {@link SearchResultFragment} instance
     */
    private Fragment createFinalResultsFragment(String query) {
        Logger.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");
        // Runs before each results fragment is built, as it does when the search is cleared.
        validateConfiguration();
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.qobuz.extra.search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.Qobuz_Search_Qobuz_Hint);
    }

    /**
     * Maps each state to the state that back navigation returns to.
     *
     * @return the map object containing all the back navigation states
     */
    @Override
    protected Map<String,String> getBackNavigationMap2() {
        // Both results and suggestions go back to history, and history goes back to initializing.
        // Initializing has no entry.
        final Map<String,String> backNavigationMap = new HashMap<>();
        backNavigationMap.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        backNavigationMap.put(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        backNavigationMap.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return backNavigationMap;
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    /**
     * Returns all the available states of this fragment.
     *
     * @return List of all available states
     */
    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        // EnumSet iterates in declaration order: initializing, history, autocomplete, then final
        // results.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            states.add(searchState.getLabel());
        }
        return states;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

}
