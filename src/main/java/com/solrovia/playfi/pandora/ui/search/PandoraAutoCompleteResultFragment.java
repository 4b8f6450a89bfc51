/*
 * Shows predictive station-search results that are refreshed as the user types. Each requery
 * stores the new text, cancels any posted SearchQueryRunnable and posts a fresh one 100 ms later
 * on the main looper, so a burst of keystrokes produces one reload. The runnable clears the view
 * model's cached station list and reloads the list, and fetchStations opens a session with
 * whatever searchQuery holds at that point. The query survives recreation through saveResults and
 * restoreResults, and in add-variety mode a station click starts an AddVarietyTask instead of the
 * default click handling.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.ui.station.StationListFragment;
import com.solrovia.playfi.pandora.ui.tasks.AddVarietyTask;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.StationResultSet;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.widget.ListItem2;

public class PandoraAutoCompleteResultFragment extends StationListFragment {

	/**
	 * Read by fetchStations; set from the arguments on first creation, from saved state on
	 * restore, and by requery.
	 */
	private String searchQuery;
	private String stationToken;
	private boolean addVariety;
	/**
	 * Created in onCreate, so requery must not run before onCreate or cancel and schedule would
	 * use a null handler.
	 */
	private Handler handler;
	/**
	 * At most one delayed query is tracked; null means nothing is posted.
	 */
	private Runnable pendingQueryRunnable;
	private String hintText;

	/**
	 * Cancels a pending scheduled query.
	 */
	private void cancelPendingQuery() {
		if (pendingQueryRunnable != null) {
			handler.removeCallbacks(pendingQueryRunnable);
			pendingQueryRunnable = null;
		}
	}

	/**
	 * Schedules a query after a short delay.
	 */
	private void schedulePendingQuery() {
		// The runnable does not capture the query, so the reload uses the latest searchQuery:
		// typing "a" then "ab" within 100 ms cancels the first post and loads only "ab".
		if (pendingQueryRunnable == null) {
			pendingQueryRunnable = new SearchQueryRunnable(this);
			handler.postDelayed(pendingQueryRunnable, 100L);
		}
	}

	@Override
	public void onDestroyView() {
		// Removes the posted query before the view is torn down so it is not left queued against a
		// destroyed view.
		cancelPendingQuery();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		getListView().setFooterDividersEnabled(false);
		getListView().setHeaderDividersEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedState) {
		Logger.debug(logTag, "onCreate [" + this + "]");
		super.onCreate(savedState);
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// On recreation the saved query comes from restoreResults, so the original argument
			// must not overwrite text typed later.
			if (savedState == null) {
				searchQuery = getArguments().getString("com.solrovia.playfi.pandora.extra.search_query");
			}
			addVariety = bundle.getBoolean("com.solrovia.playfi.pandora.extra.add_variety");
			stationToken = bundle.getString("com.solrovia.playfi.pandora.extra.station_token");
		}

		handler = new Handler(Looper.getMainLooper());
		hintText = getString(R.string.By);
	}

	@Override
	protected StationResultSet fetchStations() throws ErrorCodeException {
		return PlaybackManager.getInstance().openSession(searchQuery, addVariety, hintText);
	}

	/**
	 * Requeries for search using newText after a short delay.
	 * @param newText The new search query string to use when requerying.
	 */
	public void requery(String newText) {
		// Empty text is ignored here; PandoraCreateStationFragment navigates back instead of
		// calling requery with empty text.
		if (newText.length() > 0) {
			Logger.error("============PANDORA==========", "=============PANDORA============Inside re query()=====newText = " + newText);
			((PandoraViewModel) viewModel).stationList = null;
			cancelPendingQuery();
			// Set before scheduling so the delayed reload sees the new text.
			searchQuery = newText;
			schedulePendingQuery();
		}
	}

	@Override
	protected void restoreResults(Bundle savedState, String adapterKey) {
		super.restoreResults(savedState, adapterKey);
		searchQuery = savedState.getString("com.solrovia.playfi.pandora.extra.search_query");
	}

	@Override
	protected void saveResults(Bundle savedState, String adapterKey) {
		// Stored under the same key as the argument, which restoreResults reads back.
		savedState.putString("com.solrovia.playfi.pandora.extra.search_query", searchQuery);
		super.saveResults(savedState, adapterKey);
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 l) {
		// In add-variety mode only Station2 items react to a click; other item types do nothing.
		if (addVariety) {
			if (l.getData() instanceof Station2) {
				new AddVarietyTask(getThemedContext(), getBroadcastManager(), stationToken, ((Station2) l.getData()).getImageUrl()).execute();
			}
		} else {
			super.onItemClick3(parent, view, position, id, l);
		}
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.pandora.autocomplete_search_result_fail";
	}

	@Override
	protected boolean showsSectionHeaders() {
		return true;
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.pandora.autocomplete_search_result_success";
	}

	@Override
	protected boolean isSelectMode() {
		return true;
	}

	@Override
	public String getLogTag() {
		return "AutoCompleteSearchResultFragment";
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return "";
	}
}
