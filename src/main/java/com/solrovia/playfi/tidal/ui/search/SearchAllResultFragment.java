/*
 * Shows a combined search screen with up to four sections (tracks, playlists, albums, artists) for
 * one query. The query comes from the fragment arguments in onCreate or from the saved state, and
 * getTaskParams adds it to the base load parameters. loadResults makes one searchAutoComplete call
 * and cuts each returned category down to its first three items. It keeps the full count as the
 * total, so each section reports how many matches exist. The see-all intents pass the same query
 * on to the per-type result fragments, such as PlaylistSearchResultFragment and
 * TrackSearchResultFragment, which read it under the same extra key.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.SearchAutoCompleteResultSet;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;
import com.solrovia.playfi.tidal.ui.widgets.MultiSectionResults;

public class SearchAllResultFragment extends AbsMultiSectionFragment {
	/**
	 * Set from the arguments in onCreate or from the saved bundle in restoreResults, and null if
	 * neither supplies it.
	 */
	String searchQuery;

	@Override
	protected Drawable getHomeAsUpIndicator(){
		// Looks up the theme's ab_main_icon attribute to get its drawable resource id, then joins
		// the small back arrow and that icon into one home-as-up drawable.
		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
		int mainIcon = typedValue.resourceId;
		int upArrowDrawable = AppSession.getThemeResourceId(getActivity(),R.attr.ic_arrow_back_small);
		return AppSession.combineImages(this.getResources(), upArrowDrawable, mainIcon);
	}

	@Override
	protected void restoreResults(Bundle savedInstanceState, String name) {
		// The key must match the one saveResults writes; the base class restores its own results
		// after the query is back in place.
		searchQuery = savedInstanceState.getString("SearchQuery");
		super.restoreResults(savedInstanceState, name);
	}

	@Override
	protected void saveResults(Bundle outState, String name) {
		outState.putString("SearchQuery", searchQuery);
		super.saveResults(outState, name);
	}

	@Override
	public void onAttach (Context activity) {
		Logger.debug(logTag,"onAttach this [" + this + "]");
		super.onAttach(activity);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		Logger.debug(logTag,"onCreate [" + this + "]");
		super.onCreate(savedInstanceState);
		// The menu callback below is empty, so enabling the options menu adds no items of its own.
		setHasOptionsMenu(true);

		Bundle args = this.getArguments();
		if (args != null) {
			searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
		}
	}

	@Override
	protected Intent getAppearsOnSeeAllIntent() {
		return null;
	}

	@Override
	protected AbsMultiSectionFragment.ContentType2 getContentType() {
		return ContentType2.TYPE_SEARCH;
	}

	@Override
	protected Object getTaskParams(){
		// Adds this fragment's query to the base parameters. The cast requires the base to return
		// TidalParameter.
		TidalParameter params = (TidalParameter)super.getTaskParams();
		// The same TidalParameter object from the base is changed and returned, with the query set
		// as its parameter.
		params.setParameter(searchQuery);
		return params;
	}

	@Override
	protected Intent getEpSinglesSeeAllIntent() {
		return null;
	}

	@Override
	protected Intent getAlbumSeeAllIntent() {
		// All four see-all intents carry the query under the extra key that the per-type fragments
		// read in onCreate, and differ only in their action.
		Intent intent = new Intent();
		intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		intent.setAction("com.solrovia.playfi.tidal.search_albums_fragment");
		return intent;
	}

	@Override
	protected Intent getArtistSeeAllIntent() {
		Intent intent = new Intent();
		intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		intent.setAction("com.solrovia.playfi.tidal.search_artists_fragment");
		return intent;
	}

	@Override
	protected Intent getPlaylistSeeAllIntent() {
		Intent intent = new Intent();
		intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		intent.setAction("com.solrovia.playfi.tidal.search_playlists_fragment");
		return intent;
	}

	@Override
	protected Intent getTrackSeeAllIntent() {
		Intent intent = new Intent();
		intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		intent.setAction("com.solrovia.playfi.tidal.search_tracks_fragment");
		return intent;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)view).setText(R.string.No_Search_Results_Found);
		return view;
	}

	@Override
	public MultiSectionResults loadResults(TidalManager tidal, int offset, int limit, Object params) throws TidalException {

		// For the search all fragment the "see all" items will take care of the list paging so this load
		// only needs to retrieve a subset of each list.

		MultiSectionResults results = null;


		// A params value that is not a String fails here with ClassCastException.
		String searchString = (String)params;

		Logger.debug(logTag,"About to call searchAutoComplete for : " + searchString);
		// One call returns all four categories; offset and limit are passed through unchanged, and
		// each section is trimmed afterwards.
		SearchAutoCompleteResultSet autoCompleteResultSet = tidal.searchAutoComplete(searchString, offset, limit);
		Logger.debug(logTag,"searchAutoComplete just returned for : " +searchString);
		// When the call returns null, no sections are built and the method returns null.
		if (autoCompleteResultSet != null) {

			results = new MultiSectionResults();

			// Parse through the resulting track result set by limiting it to a max of 3 items
			Track[] fullTrackList = autoCompleteResultSet.getTrackResultSet().getTracks();
			// A null array leaves this section unset on the results, and the other sections are
			// still built.
			if (fullTrackList != null) {
				// Keeps at most three items, for example 7 tracks gives sublistCount 3 and total
				// 7, while 2 tracks gives sublistCount 2 and total 2; the limit is always recorded
				// as 3 and the offset as 0.
				int sublistCount = fullTrackList.length > 3 ? 3 : fullTrackList.length;
				Track[] tracks = new Track[sublistCount];
				System.arraycopy(fullTrackList, 0, tracks, 0, sublistCount);
				TrackResultSet trackResultSet = new TrackResultSet();
				trackResultSet.setTotalNumberOfItems(fullTrackList.length);
				trackResultSet.setLimit(3);
				trackResultSet.setOffset(0);
				trackResultSet.setTracks(tracks);
				results.setTrackResultSet(trackResultSet);
			}

			// Parse through the resulting playlist result set by limiting it to a max of 3 items
			Playlist[] fullPlaylistList = autoCompleteResultSet.getPlaylistResultSet().getPlaylists();
			if (fullPlaylistList != null) {
				int sublistCount = fullPlaylistList.length > 3 ? 3 : fullPlaylistList.length;
				Playlist[] playlists = new Playlist[sublistCount];
				System.arraycopy(fullPlaylistList, 0, playlists, 0, sublistCount);
				PlaylistResultSet playlistResultSet = new PlaylistResultSet();
				playlistResultSet.setTotalNumberOfItems(fullPlaylistList.length);
				playlistResultSet.setLimit(3);
				playlistResultSet.setOffset(0);
				playlistResultSet.setPlaylists(playlists);
				results.setPlaylistResultSet(playlistResultSet);
			}

			// Parse through the resulting album result set by limiting it to a max of 3 items
			Album[] fullAlbumList = autoCompleteResultSet.getAlbumResultSet().getAlbums();
			if (fullAlbumList != null) {
				int sublistCount = fullAlbumList.length > 3 ? 3 : fullAlbumList.length;
				Album[] albums = new Album[sublistCount];
				System.arraycopy(fullAlbumList, 0, albums, 0, sublistCount);
				AlbumResultSet albumResultSet = new AlbumResultSet();
				albumResultSet.setTotalNumberOfItems(fullAlbumList.length);
				albumResultSet.setLimit(3);
				albumResultSet.setOffset(0);
				albumResultSet.setAlbums(albums);
				results.setAlbumResultSet(albumResultSet);
			}

			// Parse through the resulting artists result set by limiting it to a max of 3 items
			Artist[] fullArtistList = autoCompleteResultSet.getArtistResultSet().getArtists();
			if (fullArtistList != null) {
				int sublistCount = fullArtistList.length > 3 ? 3 : fullArtistList.length;
				Artist[] artists = new Artist[sublistCount];
				System.arraycopy(fullArtistList, 0, artists, 0, sublistCount);
				ArtistResultSet artistResultSet = new ArtistResultSet();
				artistResultSet.setTotalNumberOfItems(fullArtistList.length);
				artistResultSet.setLimit(3);
				artistResultSet.setOffset(0);
				artistResultSet.setArtists(artists);
				results.setArtistResultSet(artistResultSet);
			}
		}


		return results;
	}

	@Override
	protected int getTitleResId() {
		return -1;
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
	protected CharSequence getActionBarTitle() {
		// Empty title, so the action bar shows only the combined up indicator built above.
		return "";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	protected int getDefaultLimit() {
		return 20;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Tidal;
	}

	@Override
	protected String getFirstActionName() {
		// These action names differ from those of the per-type search fragments, so each screen
		// uses its own fail and success names.
		return "com.solrovia.playfi.tidal.search_result_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.tidal.search_result_success";
	}

	@Override
	public String getLogTag() {
		return "TidalSearchResultFragment";
	}

}
