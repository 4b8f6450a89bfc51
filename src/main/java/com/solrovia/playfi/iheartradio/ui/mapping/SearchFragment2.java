package com.solrovia.playfi.iheartradio.ui.mapping;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.BaseSearchFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment2 extends BaseSearchFragment {

    /**
     * Enumeration for all the possible states necessary in this {@link SearchFragment2}.
     */
    private enum SearchState {
        /**
         * These names serve as state keys. findFragmentByState in onSearchTextChanged uses the
         * literal "PredictiveSearchResultFragment", which must stay equal to the predictive
         * state's name.
         */
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_MORE_RESULT("SearchMoreResultFragment"),
        STATE_SEARCH_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String fragmentName;

        /**
         * Constructor for a {@link SearchState}.
         *
         * @param fragmentName The name of the {@link Fragment} associated with this state.
         */
        SearchState(String fragmentName) {this.fragmentName = fragmentName;}

        /**
         * Return the name of the {@link Fragment} associated with this state.
         *
         * @return The name of the {@link Fragment} associated with this state.
         */
        public String getFragmentName() {
            return fragmentName;
        }
    }

    /**
     * Return the {@link Drawable} to be used as the home indicator in the current theme
     * @return the {@link Drawable} to be used as the home indicator in the current theme
     */
    @Override
    protected Drawable getHomeIndicator() {
        return com.solrovia.playfi.AppSession.combineImages(getResources(), com.solrovia.playfi.AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        // Back navigation runs from more results to predictive search, then to search history,
        // then to initializing. A new map is built on every call.
        Map<String, String> stateNavigationMap = new HashMap<>();
        stateNavigationMap.put(SearchState.STATE_SEARCH_HISTORY.getFragmentName(), SearchState.STATE_INITIALIZING.getFragmentName());
        stateNavigationMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName(), SearchState.STATE_SEARCH_HISTORY.getFragmentName());
        stateNavigationMap.put(SearchState.STATE_MORE_RESULT.getFragmentName(), SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName());

        return stateNavigationMap;
    }

    @Override
    protected String getInitialState2() {
        return SearchState.STATE_INITIALIZING.getFragmentName();
    }

    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();

        // EnumSet iterates in declaration order, so the list follows the order of the enum
        // constants.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            states.add(searchState.getFragmentName());
        }

        return states;
    }

    @Override
    protected String getLogTag(){
        return "IHeartRadioSearchFragment";
    }

    /**
     * Return the theme which needs to be applied to this fragment.
     *
     * @return The theme ID to be applied to the UI of this fragment.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    /**
     * Called when the search query is cleared by the user from the title bar field.
     */
    @Override
    protected void onSearchCleared() {
        validateConfiguration();
    }

    /**
     * Return a new instance of {@link Fragment} which is to be loaded.
     *
     * @param query Current text typed by user in the title bar search field.
     * @return Instance of appropriate {@link Fragment} to be loaded.
     */
    private Fragment createPredictiveFragment(String query) {
        Fragment fragment = new PredictiveSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
        bundle.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", isSearchMode());

        fragment.setArguments(bundle);

        return fragment;
    }

    private Fragment createSearchHistoryFragment() {
        return new SearchHistoryFragment();
    }

    /**
     * Loads the predictive search fragment if it is not the current state, passes the query to the
     * IHeartRadio manager in search mode and updates the search query.
     *
     * @param query Text typed by user in the title bar search field.
     */
    @Override
    protected void onSearchSubmitted(String query) {
        // A predictive fragment is created only when that state is not already current, and it
        // carries the query in its arguments.
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName().equals(getCurrentState()))
            //Create the Predictive Search Result for More Results
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName(), createPredictiveFragment(query));

        if(isSearchMode()) { //check if this is in search mode
            AppSession.getInstance().refreshAsync(query);
        }

        setSearchQuery(query, false);
    }

    /**
     * On each text change, we need to load new fragments appropriately depending on the current state of the mode.
     *
     * @param query Current text typed by user in the title bar search field.
     */
    @Override
    protected void onSearchTextChanged(String query) {
        String currentState = getCurrentState();
        // query must be non-null because trim is called. A trimmed query of one character or less
        // never opens the predictive screen from another state. It falls through to the else
        // branch, which navigates back if a predictive fragment exists.
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName().equals(currentState) && query.trim().length() > 1)
            //Create the Predictive Search Result for More Results
            forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getFragmentName(), createPredictiveFragment(query));
        else {
            Fragment predictiveFragment = findFragmentByState("PredictiveSearchResultFragment");
            if (predictiveFragment != null) {
                if (!TextUtils.isEmpty(query) && (query.trim().length() > 1)) {
                    // Update the search string in the Predictive Search Result
                    Bundle bundle = predictiveFragment.getArguments();
                    if (bundle != null) {
                        bundle.putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
                    }

                    ((PredictiveSearchResultFragment) predictiveFragment).setSearchQuery(query);
                } else {
                    navigateBack();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //In the initial state, navigate to the search history in search mode, otherwise to the more results fragment
        if (SearchState.STATE_INITIALIZING.getFragmentName().equals(getCurrentState())) {
            if (isSearchMode()) {
                forwardNavigateToState(SearchState.STATE_SEARCH_HISTORY.getFragmentName(), createSearchHistoryFragment());
            } else {
                forwardNavigateToState(SearchState.STATE_MORE_RESULT.getFragmentName(), createMoreResultFragment());
            }
        }

        //Reset the cursor drawable of the AutoCompleteTextView used by the Search Bar in the actionbar
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity)fragmentActivity;
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null) {
                AutoCompleteTextView textBox = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);

                // This reflects on a private TextView field. Any failure is swallowed, so the
                // screen still opens with the default cursor.
                try {
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(textBox, 0);
                } catch (Exception exception) {
                    //Do Nothing
                }
            }
        }
    }

    /**
     * Return a new instance of {@link Fragment} which is to be loaded.
     *
     * @return  Instance of appropriate {@link Fragment} to be loaded.
     */
    protected Fragment createMoreResultFragment() {
        Fragment fragment = new MoreSearchResultsFragment();
        Bundle bundle = new Bundle();
        // The more-results fragment is always flagged as search, whatever isSearchMode returns.
        bundle.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", true);

        fragment.setArguments(bundle);

        return fragment;
    }

    public boolean isMoreResultState() {
        return SearchState.STATE_MORE_RESULT.getFragmentName().equals(getCurrentState());
    }

    /**
     * Boolean which indicates if the search mode is actively on.
     *
     * @return <code>true</code>
     */
    protected boolean isSearchMode() {
        // Subclasses may override this value. The predictive fragment's flag, the manager refresh
        // and the initial routing all follow it.
        return true;
    }
}
