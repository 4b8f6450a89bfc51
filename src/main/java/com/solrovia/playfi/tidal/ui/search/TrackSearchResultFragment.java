/*
 * Provides track search results for AbsTracksFragment. onCreate reads the query from the fragment
 * arguments, and getTaskParams puts it into the base TidalParameter. loadTracks takes the query
 * from its params argument as a String and calls searchTracks with the given offset and limit. The
 * query is also shown as the action bar title.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;

public class TrackSearchResultFragment extends AbsTracksFragment {

	/**
	 * Null until onCreate finds the search-query argument; it is used for the task parameters and
	 * the title.
	 */
	private String query;

	@Override
	public TrackResultSet loadTracks(TidalManager tidal, int offset, int limit, Object params) throws TidalException {
		// This local variable hides the field; the search text comes only from params, and a value
		// that is not a String throws ClassCastException.
		String query = (String)params;
		return tidal.searchTracks(query, offset, limit);
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		Bundle args = this.getArguments();
		if (args != null) {
			// Uses the same extra key that SearchAllResultFragment puts into its track see-all
			// intent.
			query = args.getString("com.solrovia.playfi.tidal.extra.search_query");
		}
	}

	@Override
	protected Object getTaskParams() {
		// Adds the query field to the base TidalParameter. The cast requires the base to return
		// TidalParameter.
		TidalParameter loadParams = (TidalParameter)super.getTaskParams();
		loadParams.setParameter(query);
		return loadParams;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return query;
	}

	@Override
	protected AbsTracksFragment.TrackListType getListType() {
		return AbsTracksFragment.TrackListType.TYPE_NORMAL;
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.tidal.search_tracks_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.tidal.search_tracks_success";
	}

	@Override
	public String getLogTag() {
		return "TidalSearchTracksResultFragment";
	}
}
