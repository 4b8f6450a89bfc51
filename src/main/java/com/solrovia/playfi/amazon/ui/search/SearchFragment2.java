/*
 * Drives the search screen as a small state machine of child fragments, whose states are the
 * SearchState labels: initializing, history, results loading and predictive results. Typing two or
 * more non-blank characters starts a SearchTask that reports back through the local broadcast
 * manager. showResultsLoading, hideResultsLoading and showPredictiveSearchResults are the public
 * entry points for moving between the loading and result states. onActivityCreated moves a fresh
 * screen from initializing to history. onAttach must run before any search starts, because it sets
 * the broadcastManager that every SearchTask and the TrackUrlExpiredReceiver share; onDetach
 * unregisters that receiver.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.amazon.task.SearchTask;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseSearchFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link BaseSearchFragment} implementation for Amazon Search.
 */
public class SearchFragment2 extends BaseSearchFragment {

    /**
     * Set in onAttach and passed to every SearchTask so results arrive as local broadcasts;
     * package access lets TrackUrlExpiredReceiver use it directly.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * The latest search started here or by TrackUrlExpiredReceiver, kept so an unfinished one can
     * be cancelled before a newer one replaces it.
     */
    SearchTask searchTask;

    /**
     * Registered in onAttach and unregistered in onDetach, so it only hears refresh requests while
     * attached.
     */
    private BroadcastReceiver expiredReceiver;

    /**
     * Single-list results page for the predictive state, used when showPredictiveSearchResults is
     * called without the album cache.
     */
    private SearchResultsFragment createSearchResultsFragment(final Bundle bundle) {
        Logger.debug(getLogTag(), "getPredictiveSearchResultsFragment this [" + this + "]");
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Tabbed results page, one tab per titled category, used when showPredictiveSearchResults is
     * called with the album cache.
     */
    private SearchResultsTabFragment createSearchResultsTabFragment(final Bundle bundle) {
        Logger.debug(getLogTag(), "getPredictiveSearchResultsFragment this [" + this + "]");
        SearchResultsTabFragment fragment = new SearchResultsTabFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private SearchHistoryFragment createSearchHistoryFragment() {
        Logger.debug(getLogTag(), "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /**
     * Pushed by showResultsLoading whenever the loading state is not already current.
     */
    private SearchResultsLoadingFragment createSearchResultsLoadingFragment() {
        Logger.debug(getLogTag(), "getSearchResultsLoadingFragment this [" + this + "]");
        return new SearchResultsLoadingFragment();
    }


    @Override
    protected final void onSearchSubmitted(final String text) {
        setSearchQuery(text, false);
        // Every submitted search is saved to the search history for the current session.
        AmazonManager.getInstance().addRecentSearch(text, AmazonManager.getInstance().getUserName());
    }

    @Override
    protected final void onSearchTextChanged(final String query) {
        // A query must be non-blank and longer than one character. For example, "a" and "   " fall
        // to the else branch, while "ab" starts a search.
        if (StringUtils.isNotBlank(query) && query.length() > 1) {
            // An unfinished task is cancelled so the older query does not keep running next to the
            // new one; a finished task is simply replaced.
            if (searchTask != null && searchTask.getStatus() != BackgroundTask.Status.FINISHED) {
                searchTask.cancel(true);
                searchTask = null;
            }
            searchTask = new SearchTask(query, broadcastManager);
            searchTask.execute();
        } else {
            // Only a fully blank query changes the screen; a single non-blank character leaves it
            // as it is. The first navigateBack runs inside the condition, so the call below runs
            // only after that pop succeeded and a loading fragment is still found.
            final String fragmentType = getCurrentState();
            // Step back out of the result states, popping the loading state as well when it is still there
            if ((fragmentType.equals(SearchState.STATE_RESULTS_LOADING.getLabel()) || fragmentType.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel()))
                    && findFragmentByState(fragmentType) != null && StringUtils.isBlank(query) && navigateBack()
                    && findFragmentByState("SearchResultsLoadingFragment") != null) {
                navigateBack();
            }
        }
    }

    @Override
    protected final int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    public void onDetach() {

        // Pairs with the registration in onAttach; skipping it would leave the receiver holding
        // this fragment after detach.
        broadcastManager.unregisterReceiver(expiredReceiver);

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The literal is the STATE_PREDICTIVE_SEARCH label, so focus is cleared only when
        // returning to shown results.
        if (getCurrentState().equals("SearchResultTabFragment")) {
            clearSearchFocus();
        }
    }

    /**
     * Maps each state to the state back navigation leads to: predictive results to loading,
     * loading to history, history to initializing. Initializing has no entry.
     */
    @Override
    protected final Map<String, String> getBackNavigationMap2() {

        HashMap<String, String> searchFlowMap = new HashMap<>();

        searchFlowMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_RESULTS_LOADING.getLabel());
        searchFlowMap.put(SearchState.STATE_RESULTS_LOADING.getLabel(), SearchState.STATE_HISTORY.getLabel());
        searchFlowMap.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());

        return searchFlowMap;
    }

    @Override
    protected final String getInitialState2() {
        return SearchFragment2.SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected final List<String> getStates2() {
        // One label per SearchState, in declaration order, because EnumSet iterates in natural
        // order; this gives four labels.
        List<String> fragmentTypes = new ArrayList<>();
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            fragmentTypes.add(searchState.getLabel());
        }

        return fragmentTypes;
    }

    @Override
    protected final String getLogTag() {
        return "AmazonSearchFragment";
    }

    @Override
    protected final void onSearchCleared() {
        validateConfiguration();
    }

    /**
     * Leaves the predictive state first, so the loading page replaces the old results. The loading
     * page is not pushed again if it is already current, so repeated calls do not stack loading
     * screens.
     */
    public final void showResultsLoading() {
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            navigateBack();
        }
        if (!getCurrentState().equals(SearchState.STATE_RESULTS_LOADING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_RESULTS_LOADING.getLabel(), createSearchResultsLoadingFragment());
        }
    }

    public final void hideResultsLoading() {
        final String fragmentTag = getCurrentState();
        // Pops only when the loading state is current and its fragment exists; in any other state
        // the call does nothing.
        if (fragmentTag.equals(SearchState.STATE_RESULTS_LOADING.getLabel()) && findFragmentByState(fragmentTag) != null) {
            navigateBack();
        }
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        broadcastManager = LocalBroadcastManager.getInstance(context);

        IntentFilter intentFilter = new IntentFilter();
        // Must match the action that TrackUrlExpiredReceiver checks in onReceive.
        intentFilter.addAction("com.solrovia.playfi.amazon.track_url_expired_refresh_search_list");

        expiredReceiver = new TrackUrlExpiredReceiver(SearchFragment2.this);
        broadcastManager.registerReceiver(expiredReceiver, intentFilter);
    }

    public final void showPredictiveSearchResults(final Bundle bundle, final boolean useAlbumCache) {
        // Nothing happens from the history state, and an existing predictive page is kept rather
        // than replaced. From loading, useAlbumCache picks the tabbed page (true) or the single
        // list (false).
        if (!getCurrentState().equals(SearchState.STATE_HISTORY.getLabel())) {
            if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
                if (useAlbumCache) {
                    forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createSearchResultsTabFragment(bundle));
                } else {
                    forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createSearchResultsFragment(bundle));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When created in the loading state, the search is started again from the text still in
        // the search view. The same length rule as onSearchTextChanged applies.
        if(getCurrentState().equals(SearchState.STATE_RESULTS_LOADING.getLabel())) {
            FragmentActivity fragmentActivity = getActivity();
            if(fragmentActivity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity)fragmentActivity).getSupportActionBar();
                if(actionBar != null) {
                    SearchView searchView = (SearchView)actionBar.getCustomView().findViewById(R.id.generic_search_query);
                    if(searchView !=  null) {
                        // String.valueOf turns the CharSequence query into text, so the same
                        // length rule can be applied.
                        String query = String.valueOf(searchView.getQuery());
                        if(StringUtils.isNotBlank(query) && query.length() > 1) {
                            searchTask = new SearchTask(query, broadcastManager);
                            searchTask.execute();
                        }
                    }
                }
            }
        }

        // Runs after the loading check, so a screen restored in loading is left there and only a
        // fresh screen is moved to history.
        if(getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            forwardNavigateToState(SearchState.STATE_HISTORY.getLabel(), createSearchHistoryFragment());
        }
    }


    /**
     * An enumeration of possible states that this instance can track.
     */
    enum SearchState {

        STATE_INITIALIZING("SearchInitializingFragment"),

        STATE_HISTORY("SearchHistoryFragment"),

        /**
         * This label also appears as a literal in onSearchTextChanged, so the two must stay equal.
         */
        STATE_RESULTS_LOADING("SearchResultsLoadingFragment"),

        /**
         * This label also appears as a literal in onResume, so the two must stay equal.
         */
        STATE_PREDICTIVE_SEARCH("SearchResultTabFragment");


        /**
         * The external label for this state.
         */
        private final String label;

        /**
         * Constructor.
         *
         * @param label An external description for this instance.
         */
        SearchState(final String label) {
            this.label = label;
        }

        /**
         * Fetches the label for this enum.
         *
         * @return A label for this enum.
         */
        public String getLabel() {
            return label;
        }
    }

}
