/*
 * Shows one album's tracks under a header. The header uses the album name, the artist name and the
 * image URL, all read from the fragment arguments in onCreate. The album id from those arguments
 * is set on the task parameter and tells loadTracks which album to page through by offset and
 * limit. The options menu can play the album from its first track item or toggle the album's
 * favourite state through queueMenuHelper. The fail and success action names identify this
 * album-tracks load.
 */
package com.solrovia.playfi.tidal.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.actions.FavoriteToggler;
import com.solrovia.playfi.tidal.ui.search.TracksSearchMenuFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;
import com.solrovia.playfi.widget.ListItem2;

public class TidalAlbumFragment extends TracksSearchMenuFragment {

	private long albumId;
	private String albumName;
	private String artistName;
	private String albumImageUrl;

	@Override
	protected ContentType2 getContentState() {
		return ContentType2.ALBUM;
	}

	@Override
	protected String getHeaderBackgroundUrl() {
		return albumImageUrl;
	}

	@Override
	protected String getHeaderArtUrl() {
		return albumImageUrl;
	}

	@Override
	protected String getHeaderLine2() {
		return artistName;
	}

	@Override
	protected String getHeaderLine1() {
		return albumName;
	}

	@Override
	protected int getMenuResId() {
		return R.menu.tidal_search_favorite_menu;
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
	protected boolean isHeaderVisible() {
		return true;
	}

	@Override
	public TrackResultSet loadTracks(TidalManager tidalManager, int offset, int limit, Object taskParam) throws TidalException {
		// taskParam is read as the album id, and offset and limit choose which slice of that
		// album's tracks is requested.
		TrackResultSet trackResultSet = tidalService.getAlbumTracks((long) taskParam, offset, limit);
		return trackResultSet;
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.tidal.album_tracks_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.tidal.album_tracks_success";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		// With no arguments, all four fields keep their defaults: albumId is 0 and the strings are
		// null, so the header lines and the container name come out null.
		if (bundle != null) {
			albumId = bundle.getLong("com.solrovia.playfi.tidal.extra.album_id");
			albumName = bundle.getString("com.solrovia.playfi.tidal.extra.album_name");
			albumImageUrl = bundle.getString("com.solrovia.playfi.tidal.extra.album_image_url");
			artistName = bundle.getString("com.solrovia.playfi.tidal.extra.artist_name");
		}
	}

	@Override
	protected Object getTaskParams() {
		// Starts from the superclass's parameter object and only adds the album id, so anything
		// the superclass put on it is kept.
		TidalParameter t = (TidalParameter) super.getTaskParams();
		t.setParameter(albumId);
		return t;
	}

	@Override
	protected String isSessionActive() {
		// Gives the album id as a decimal string, for example 12345L becomes "12345".
		return String.valueOf(albumId);
	}

	@Override
	public String getLogTag() {
		return "TidalAlbumContentsFragment";
	}

	@Override
	protected CharSequence getActionBarTitle() {
		// The action bar title stays empty; the album name is shown through getHeaderLine1
		// instead.
		return "";
	}

	@Override
	protected String getContainerImageUrl() {
		return albumImageUrl;
	}

	@Override
	protected String getContainerName() {
		return albumName;
	}

	@Override
	protected AbsTracksFragment.TrackListType getListType() {
		return AbsTracksFragment.TrackListType.TYPE_ALBUM;
	}

	@Override
	protected int getItemMenuResId() {
		return R.menu.tidal_album_track_list_item_menu;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.addToFavorite);
		if (item != null) {
			// The item is disabled before checkFavorite receives it, so it stays unusable unless
			// that call enables it.
			item.setEnabled(false);
			queueMenuHelper.checkFavorite(String.valueOf(albumId), item, FavoriteToggler.FavoriteType.ALBUM, getActivity());
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_play:
				//play all
				if (getResultSet() != null && getResultSet().getTracks() != null) {
					for (int i = 0; i < getItemCount(); i++) {
						ListItem2 listItem2 = getItem2(i);
						if (listItem2 != null && listItem2.getData() instanceof Track) {
							startTrack(0, listItem2);
							break;
						}
					}
					return true;
				} else {
					return true;
				}
			case R.id.addToFavorite:
				// The favourite toggle runs only when the album name is non-null and the id is not
				// -1; the event is consumed either way.
				if (albumId != -1 && albumName != null) {
					queueMenuHelper.updateFavorite(String.valueOf(albumId), item, FavoriteToggler.FavoriteType.ALBUM, albumName, getActivity());
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}
}
