/*
 * Shows station results for a submitted search and reloads them from the query in its arguments.
 * fetchStations reads the query on every call and returns an empty StationResultSet when there are
 * no arguments or no query, as happens when newFinalResultsFragment is given null. onCreate reads
 * the add-variety flag and station token, and the click handler uses them like the autocomplete
 * fragment does.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.ui.station.StationListFragment;
import com.solrovia.playfi.pandora.ui.tasks.AddVarietyTask;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.StationResultSet;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.widget.ListItem2;

public class PandoraFinalSearchResultFragment extends StationListFragment {

	private boolean addVariety;
	private String stationToken;

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 l) {
		if (addVariety) {
			if (l.getData() instanceof Station2) {
				new AddVarietyTask(getThemedContext(), getBroadcastManager(), stationToken, ((Station2) l.getData()).getImageUrl()).execute();
			}
		} else {
			super.onItemClick3(parent, view, position, id, l);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		Logger.debug(logTag, "onCreate [" + this + "]");
		super.onCreate(savedState);
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// Both values are absent when there are no arguments, leaving addVariety false so
			// clicks fall through to the default handling.
			addVariety = bundle.getBoolean("com.solrovia.playfi.pandora.extra.add_variety");
			stationToken = bundle.getString("com.solrovia.playfi.pandora.extra.station_token");
		}
	}

	@Override
	protected StationResultSet fetchStations() throws ErrorCodeException {
		// The query is taken from the arguments, not from a field, so it stays fixed for the
		// fragment's lifetime.
		if ((getArguments() != null) && (getArguments().getString("com.solrovia.playfi.pandora.extra.search_query")) != null) {
			return PlaybackManager.getInstance().selectSession(getArguments().getString("com.solrovia.playfi.pandora.extra.search_query"), R.string.By);
		} else {
			// An empty set lets the list show no results instead of failing when no query was
			// passed.
			return new StationResultSet();
		}
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.pandora.final_search_result_fail";
	}

	@Override
	protected boolean showsSectionHeaders() {
		return true;
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.pandora.final_search_result_success";
	}

	@Override
	protected boolean isSelectMode() {
		return true;
	}

	@Override
	public String getLogTag() {
		return "SearchResultFragment";
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return "";
	}
}
