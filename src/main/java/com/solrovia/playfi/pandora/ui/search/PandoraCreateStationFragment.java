package com.solrovia.playfi.pandora.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.widget.BaseSearchFragment;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PandoraCreateStationFragment extends BaseSearchFragment {

	/**
	 * The label strings are the state keys used by the navigation, the back map and the states
	 * list. The predictive and final labels equal the log tags of the matching result fragments.
	 */
	private enum SearchState {

		STATE_INITIALIZING("SearchInitializingFragment"), STATE_EMPTY_VIEW("CreateStationEmptyViewFragment"), STATE_PREDICTIVE_SEARCH("AutoCompleteSearchResultFragment"), STATE_FINAL_RESULTS("SearchResultFragment");

		private SearchState(String label) {
			this.label = label;
		}

		private final String label;

		public String getLabel() {
			return label;
		}
	}

	/** 
	 * Creates a new PandoraAutoCompleteResultFragment with the appropriate arguments and returns it.
	 * @param query The search query to pass to the fragment.
	 * @return the new PandoraAutoCompleteResultFragment.
	 */
	private PandoraAutoCompleteResultFragment newAutocompleteFragment(String query) {
		Logger.debug(logTag, "getAutocompleteSearchResultsFragment this [" + this + "]");

		PandoraAutoCompleteResultFragment fragment = new PandoraAutoCompleteResultFragment();

		// getArguments() returns this fragment's own Bundle, not a copy. The query is written into
		// it, and any add_variety and station_token extras pass to the child. Both child factories
		// share this one Bundle, so the last query written is what either child reads.
		Bundle savedSearchBundle = getArguments();
		if (savedSearchBundle == null) {
			savedSearchBundle = new Bundle();
		}
		savedSearchBundle.putString("com.solrovia.playfi.pandora.extra.search_query", query);
		fragment.setArguments(savedSearchBundle);
		return fragment;
	}

	/**
	 * Creates a new PandoraFinalSearchResultFragment with the appropriate arguments and returns it.
	 * @param query If a query is NOT passed in, the configuration validation is skipped.
	 * @return the new PandoraFinalSearchResultFragment.
	 */
	private PandoraFinalSearchResultFragment newFinalResultsFragment(String query) {
		Logger.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");

		// A null query skips validation. The final results fragment then returns an empty result
		// set without starting a session.
		if (query != null) {
			validateConfiguration();
		}

		PandoraFinalSearchResultFragment fragment = new PandoraFinalSearchResultFragment();

		Bundle savedSearchBundle = getArguments();
		if (savedSearchBundle == null) {
			savedSearchBundle = new Bundle();
		}
		savedSearchBundle.putString("com.solrovia.playfi.pandora.extra.search_query", query);
		fragment.setArguments(savedSearchBundle);
		return fragment;
	}

	/**
	 * Creates a SearchEmptyViewFragment and returns it.
	 * @return SearchEmptyViewFragment
	 */
	private SearchEmptyViewFragment newEmptyViewFragment() {
		Logger.debug(logTag, "getSearchEmptyViewFragment this [" + this + "]");
		return new SearchEmptyViewFragment();
	}

	@Override
	public void onSearchSubmitted(String query) {
		// A submit always leads to the final results, while a text change leads to predictive
		// search.
		setSearchQuery(query, false);

		// Move to the final search results unless they are already shown
		if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
			forwardNavigateToState(SearchState.STATE_FINAL_RESULTS.getLabel(), newFinalResultsFragment(query));
		}
	}

	@Override
	protected void onSearchTextChanged(String query) {
		String currentState = getCurrentState();

		// Steps back first; per the back map this lands on the empty view. The state is then
		// re-read so the check below sees the new state.
		if (currentState.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
			// Navigate back if we're in the final results state
			navigateBack();
			// Update the current state variable
			currentState = getCurrentState();
		}

		// Entering the state builds a new fragment. When the state is already shown, the existing
		// fragment is requeried so its pending delay is reused.
		if (!currentState.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
			// Navigate to predictive search
			forwardNavigateToState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), newAutocompleteFragment(query));
		} else {
			// Update the existing predictive search
			Fragment fragment = findFragmentByState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel());

			// If no fragment is found for the state, nothing happens.
			if (fragment != null) {
				if (StringUtils.isNotEmpty(query)) {
					// Update the search query
					((PandoraAutoCompleteResultFragment) fragment).requery(query);
				} else {
					navigateBack();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isPlaybackActive()) {
			PlaybackManager.getInstance().resume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isSearchFocused()) {
			clearSearchFocus();
		}
	}

	private boolean isPlaybackActive() {
		return PlaybackManager.getInstance().isSessionActive();
	}

	// The search field's text view is an AutoCompleteTextView; it holds the focus while the user types.
	private boolean isSearchFocused() {
		return getActivity() != null && getActivity().getCurrentFocus() instanceof AutoCompleteTextView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
		inflater.inflate(R.menu.pandora_create_station_signout_options_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			case R.id.action_sign_out:

				// The item is consumed (true) even when no broadcast is sent.
				if (!AppSession.isFeatureDisabled() && (getActivity() != null)) {

					Intent logoutBroadcastIntent = new Intent();
					logoutBroadcastIntent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");

					//Broadcast that a logout action has occurred
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(logoutBroadcastIntent);

				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//If our current state has not been initialized, initialize our empty view
		if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
			forwardNavigateToState(SearchState.STATE_EMPTY_VIEW.getLabel(), newEmptyViewFragment());
		}

		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				// Retrieve the view which holds the custom action bar.
				View actionBarContainer = actionBar.getCustomView();

				// Retrieve the search text field.
				AutoCompleteTextView searchView = (AutoCompleteTextView) actionBarContainer.findViewById(R.id.generic_search_query).findViewById(R.id.search_src_text);

				// This sets a private TextView field through reflection. Any failure is swallowed
				// and the cursor keeps its default.
				try {
					// Reset the cursor drawable resource ID of the search text field via reflection.
					Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
					mCursorDrawableRes.setAccessible(true);
					mCursorDrawableRes.set(searchView, 0);

				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Map<String, String> getBackNavigationMap2() {
		// Both result states go back to the empty view, and the empty view goes back to
		// initializing.
		Map<String, String> backNavigationMap = new HashMap<String, String>();
		backNavigationMap.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_EMPTY_VIEW.getLabel());
		backNavigationMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_EMPTY_VIEW.getLabel());
		backNavigationMap.put(SearchState.STATE_EMPTY_VIEW.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
		return backNavigationMap;
	}

	@Override
	protected String getInitialState2() {
		return SearchState.STATE_INITIALIZING.getLabel();
	}

	@Override
	protected List<String> getStates2() {
		List<String> values = new ArrayList<String>();
		// EnumSet iterates in declaration order, so the states list follows the order of the enum
		// constants.
		for (SearchState current : EnumSet.allOf(SearchState.class)) {
			values.add(current.getLabel());
		}
		return values;
	}

	@Override
	protected String getSearchHint() {
		return getString(R.string.Type_In_Artist_Genre_Or_Track);
	}

	@Override
	protected void onSearchCleared() {
		validateConfiguration();
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Pandora;
	}

	@Override
	protected String getLogTag() {
		return "PandoraCreateStationFragment";
	}
}
