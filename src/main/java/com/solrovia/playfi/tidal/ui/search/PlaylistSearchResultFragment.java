/*
 * Provides the playlist search results shown by AbsPlaylistFragment: onCreate reads the search
 * query from the fragment arguments, and loadPlaylists sends that query, with the paging offset
 * and limit it is given, to tidalSdk.searchPlaylists. The same query is used as the action bar
 * title, and the two action-name methods supply this screen's own fail and success names.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.widgets.AbsPlaylistFragment;

public class PlaylistSearchResultFragment extends AbsPlaylistFragment {

	/**
	 * Null until onCreate finds the search-query argument, and stays null if the fragment has no
	 * arguments.
	 */
	private String query;

	@Override
	protected PlaylistResultSet loadPlaylists(int offset, int limit) throws TidalException {
		// Relies on query already having been set in onCreate; without the argument, null is
		// passed as the search text.
		return tidalSdk.searchPlaylists(query, offset, limit);
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		Bundle args = this.getArguments();
		if (args != null) {
			// Uses the same extra key that SearchAllResultFragment puts into its playlist see-all
			// intent.
			query = args.getString("com.solrovia.playfi.tidal.extra.search_query");
		}
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return query;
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
		return "com.solrovia.playfi.tidal.search_playlists_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.tidal.search_playlists_success";
	}

	@Override
	public String getLogTag() {
		return "TidalSearchPlaylistsResultFragment";
	}
}
