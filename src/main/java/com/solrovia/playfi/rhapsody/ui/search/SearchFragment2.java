/*
 * Runs the top-level search screen as three states: initializing, history and predictive results.
 * Each state is backed by a child fragment, reached with forwardNavigateToState. The back map
 * leads from results to history and from history to initializing. Once the activity exists, the
 * screen moves from initializing to history. The first text change or submit opens the results
 * fragment; later non-empty text goes to that fragment's search(), and empty text goes back. Tab
 * selections are passed to every child that listens for them, so the history pager follows the
 * results pager.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment2 extends BaseSearchFragment implements TabSelectListener {

    /* =========== External =========== */
    @Override
    public void selectTab(int tabNumber) {
        // Every current child that implements TabSelectListener gets the tab number, whatever the
        // current state.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof TabSelectListener) {
                ((TabSelectListener) fragment).selectTab(tabNumber);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_clear_history:
                // The signed-in user's stored search history is cleared through the history store.
                RhapsodySingleton.getInstance().getPlaybackLoader(getActivity()).clearUserHistory(
                        RhapsodyService.getInstance().getUserId());
                // resetSearch runs after the history store has been cleared, so the history pages
                // can refresh afterwards.
                resetSearch();
                return true;
            case R.id.action_search:
                // The search item is consumed here with no further action.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Only the initial state moves on to history, so returning to this fragment later does not
        // push a second history fragment.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getName())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getName(), createSearchHistoryFragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This tag is equal to the predictive results state name, so the focus is cleared only
        // while results are shown.
        if (getCurrentState().equals(PREDICTIVE_SEARCH_RESULT_TAG)) {
            clearSearchFocus();
        }
    }

    /* =========== Internal =========== */
    private void resetSearch() {
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getName())) {
            // The query is emptied only while results are shown.
            setSearchQuery("", false);
        }
        // SEARCH_HISTORY_TAG is equal to the history state name, so this finds the history child
        // when it exists.
        SearchHistoryFragment2 fragment = (SearchHistoryFragment2) findFragmentByState(SEARCH_HISTORY_TAG);
        if (fragment!= null) {
            fragment.clearHistory();
        }
    }

    private SearchHistoryFragment2 createSearchHistoryFragment() {
        Logger.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment2();
    }

    private PredictiveSearchResultsFragment createPredictiveSearchFragment(String query) {
        Logger.debug(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");
        PredictiveSearchResultsFragment fragment = new PredictiveSearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.rhapsody.extra.search_query", query);
        SearchHistoryFragment2 searchHistoryFragment = (SearchHistoryFragment2) findFragmentByState(SEARCH_HISTORY_TAG);
        // The history pager's current tab becomes the results pager's starting tab. Without a
        // history fragment no index is put, and the results fragment starts on tab 0.
        if (searchHistoryFragment != null) {
            args.putInt("com.solrovia.playfi.rhapsody.extra.search_tab_index", searchHistoryFragment.getInitialPage());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onSearchSubmitted(String newText) {
        // The results fragment is created once, on the first submit; later submits reuse it.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getName())) {
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getName(),
                    createPredictiveSearchFragment(newText));
        }
        setSearchQuery(newText, false);
        // Passes the query, the value stored in the singleton through setPageSize, and the user
        // id.
        RhapsodySingleton.getInstance().startLoad(newText, RhapsodySingleton.getInstance().getPageSize(),
                RhapsodyService.getInstance().getUserId());
    }

    @Override
    protected void onSearchTextChanged(String newText) {
        // Outside the results state, any text change, even empty text, creates the results
        // fragment with that text.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getName())) {
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getName(),
                    createPredictiveSearchFragment(newText));
        } else {
            // Handle searching in same page
            PredictiveSearchResultsFragment fragment =
                    (PredictiveSearchResultsFragment) findFragmentByState(PREDICTIVE_SEARCH_RESULT_TAG);
            if (fragment != null) {
                // In the results state, clearing the text goes back along the back map, which
                // leads to history.
                if (!TextUtils.isEmpty(newText)) {
                    fragment.search(newText);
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

    /* =========== Layout =========== */
    @Override
    protected String getInitialState2() {
        // Every new screen starts in the initializing state; onActivityCreated then moves it to
        // history.
        return SearchState.STATE_INITIALIZING.getName();
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        // Back navigation leads from results to history and from history to initializing.
        Map<String, String> navMap = new HashMap<>();
        navMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getName(), SearchState.STATE_HISTORY.getName());
        navMap.put(SearchState.STATE_HISTORY.getName(), SearchState.STATE_INITIALIZING.getName());
        return navMap;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Rhapsody;
    }

    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        // The state names are listed in the enum's declaration order.
        for (SearchState state : EnumSet.allOf(SearchState.class)) {
            states.add(state.getName());
        }
        return states;
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Each state's name is the key that forwardNavigateToState and findFragmentByState use for its
     * child fragment.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String name;

        SearchState(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /* =========== Constants =========== */
    private static final String LOG_TAG = "RhapsodySearchFragment";
    /**
     * These two values repeat the names of the predictive results and history states; if a state
     * name changes, its constant must change too.
     */
    private static final String PREDICTIVE_SEARCH_RESULT_TAG = "PredictiveSearchResultFragment";
    private static final String SEARCH_HISTORY_TAG = "SearchHistoryFragment";
}
