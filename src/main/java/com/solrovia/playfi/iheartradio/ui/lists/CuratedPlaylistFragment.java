/*
 * Loads every track of one curated playlist and shows the tracks as list rows. onCreate copies the
 * playlist from the fragment arguments into the shared ContentViewModel and into fields.
 * createBackgroundTask hands those fields to LoadPlaylistTask, which requests streaming data in
 * chunks of 3000 track ids off the main thread and broadcasts either the result or the error.
 * getResultCode reads the success intent's extras, stores the returned tracks and ids, and merges
 * the stream items into the view model's StreamingUrlInfo, which buildItems turns into rows.
 * Between onResume and onPause the fragment listens for playback events in the zone that was
 * current at resume.
 */
package com.solrovia.playfi.iheartradio.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.ItemContent;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the superclass of the IHeartRadio Fragments that show the tracks
 * of a curated playlist
 */
public abstract class CuratedPlaylistFragment extends AbstractStationListFragment implements PlaybackMetadataListener
{
	/* The playlist id associated with this curated playlist. */
	public String playlistId;
	/* The array of track IDs associated with each of the tracks in the
	   playlist. */
	public int[] trackIds;
	/* The playlist name of this curated playlist. */
	public String playlistName;
	/* The array of curated tracks associated with this curated playlist. */
	public CuratedTracks[] curatedTracks;
	/**
	 * Header art URL: the playlist's own image, or the image URL extra from the arguments when the
	 * playlist's is empty; getHeaderArtUrl turns null into "".
	 */
	protected String imageUrl;
	/**
	 * Owner of the playlist, parsed from the playlist's string user id in onCreate; a non-numeric
	 * id makes Long.parseLong throw NumberFormatException.
	 */
	protected long userId;
	/**
	 * Copied from the playlist and stamped onto the result in LoadPlaylistTask.onPostExecute,
	 * which reads this fragment field directly because the task keeps no copy.
	 */
	protected String reportingKey;
	/**
	 * Zone registered with the player manager in onResume, kept so onPause removes the listener
	 * from that same zone even if the current zone changed in between.
	 */
	private ZoneId listenerZone;

	@Override
	protected String getHeaderArtUrl() {
		return imageUrl == null ? "" : imageUrl;
	}

	@Override
	public void onPause() {
		Logger.debug(logTag, "onPause this [" + this + "]");
		super.onPause();
		playerManager.removeStatusListener(this, listenerZone);
	}

	@Override
	public void onResume() {
		Logger.debug(logTag, "onResume this [" + this + "]");
		super.onResume();
		listenerZone = settings.getCurrentZone();
		playerManager.addStatusListener(this, listenerZone);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without this call Android does not call onCreateOptionsMenu for the fragment.
		this.setHasOptionsMenu(true);
		Bundle args = getArguments();
		
		if (args != null)
		{
			((ContentViewModel)viewModel).curatedPlaylists  = (CuratedPlaylists) args.getSerializable("com.solrovia.playfi.iheartradio.extra.curated_playlist_object");
			if (getCuratedPlaylist() != null) {
				CuratedPlaylists curlist = getCuratedPlaylist();
				playlistId =  curlist.getId();
				playlistName = curlist.getName();
				reportingKey = curlist.getReportingKey();
				imageUrl = org.apache.commons.lang3.StringUtils.isEmpty(getCuratedPlaylist().getImageUrl()) ? args.getString("com.solrovia.playfi.iheartradio.extra.playlist_image_url") : getCuratedPlaylist().getImageUrl();
				userId = Long.parseLong(getCuratedPlaylist().getUserId());
				// Track data is taken from the arguments only on a fresh start; after recreation
				// restoreResults supplies the saved arrays, which a load may already have
				// reordered and pruned.
				if (savedInstanceState == null) {
					trackIds = getCuratedPlaylist().getTrackIds();
					curatedTracks = getCuratedPlaylist().getCuratedTracks();
				}
			}
		}
	}

	@Override
	protected Object getSavedResult()
	{
		// The saved result is the view model's merged streaming info, which stays null until
		// getResultCode stores a load.
		return getStreamingInfo();
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass()
	{
		return ContentViewModel.class;
	}

	public CuratedPlaylists getCuratedPlaylist() {
		return ((ContentViewModel)viewModel).curatedPlaylists;
	}

	public StreamingUrlInfo getStreamingInfo() {
		return ((ContentViewModel)viewModel).streamingUrlInfo;
	}

	public void refreshActionBar()
	{
		FragmentActivity activity = getActivity();

		// The bar is changed only when the host is an AppCompatActivity and
		// shouldCustomizeActionBar allows it; the title is "" while the playlist name is unknown.
		if (activity instanceof AppCompatActivity && shouldCustomizeActionBar())
		{
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setTitle(getActionBarTitle());
				actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
				actionBar.setIcon(getActionBarBackground());
			}
		}
	}

	@Override
	protected CharSequence getActionBarTitle()
	{
		String title = playlistName == null ? "" : playlistName;
		return title;
	}

	/**
	 * Returns the string resource shown when the playlist has no songs.
	 * @return The string resource id of the empty message for this fragment
	 */
	@Override
	protected int getEmptyMessageResId() {
		return R.string.No_songs_playlist;
	}

	@Override
	protected int getDefaultLimit()
	{
		// Page size for the base class; createBackgroundTask ignores it, so each task loads the
		// whole playlist.
		return 10;
	}

    protected abstract int getMenuResId2();

	/**
	 * Selects the row layout in buildItems: EDIT gives draggable rows without art, CONTENTS gives
	 * art rows with a context menu. getContentType returns CONTENTS unless a subclass overrides
	 * it.
	 */
	public enum PlaylistContentType {
		TYPE_PLAYLIST_CONTENTS,
		TYPE_PLAYLIST_EDIT_CONTENTS;
	}

	protected PlaylistContentType getContentType() {
		return PlaylistContentType.TYPE_PLAYLIST_CONTENTS;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int menuResId = getMenuResId2();
		// A negative resource id from the subclass means no menu is inflated.
		if (menuResId >= 0) {
			inflater.inflate(menuResId, menu);
		}
	}

	@Override
	protected void handleBroadcast(Intent intent) {
		// The incoming intent is reused with all its extras; only its action is changed to the
		// load-failure action before it is sent again.
		intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
		getBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * Holds a snapshot of the playlist fields taken when the task is created. doInBackground
	 * replaces trackIds and tracks, and onPostExecute sends the final arrays out with the result.
	 */
	private class LoadPlaylistTask extends PriorityTask<Void, Void, IHeartRadioError> {

		private int[] trackIds;
		private CuratedTracks[] tracks;
		private StreamingUrlInfo result;
		private com.solrovia.playfi.sdk.iheartradio.Error[] errors;
		private final long ownerId;
		private final String playlistId;
		private final String playlistName;
		private final String imageUrl;

		public LoadPlaylistTask(String playlistId, String playlistName, long ownerId, int[] trackIds, CuratedTracks[] tracks, String imageUrl) {
			this.playlistId = playlistId;
			this.trackIds = trackIds;
			this.ownerId = ownerId;
			this.playlistName = playlistName;
			this.tracks = tracks;
			this.imageUrl = imageUrl;
		}

		@Override
		protected IHeartRadioError doInBackground(Void... params) {
			IHeartRadioError code = IHeartRadioError.SUCCESS;

            try {

                // If the tracks or their ids are missing, fetch the playlist from the service
                if (tracks == null || tracks.length < 1 || trackIds == null || trackIds.length < 1) {
                    // The fragment's playlist id equals the one given to the task. If the service
                    // returns nothing, or a playlist without track ids, the old arrays stay, and a
                    // null id array becomes empty so the batching below still runs.
                    CuratedPlaylists playlists = iHeartRadioManager.getPlaylistById(ownerId, CuratedPlaylistFragment.this.playlistId);
                    if (playlists != null && playlists.getTrackIds() != null) {
                        tracks = playlists.getCuratedTracks();
                        trackIds = playlists.getTrackIds();
                    }
                    if (trackIds == null) {
                        trackIds = new int[0];
                    }
                }

                //Fetch station data in batches of 3000.
                for (int i = 0; ; ) {

                    // Each pass covers ids [i, min(i + 3000, length)). For 7000 ids the requests
                    // take 0-3000, 3000-6000 and 6000-7000, and the loop ends once i reaches 9000.
                    // With no ids, one request is still made with an empty range.
                    int idsToFetch = i + 3000;
                    if (idsToFetch > trackIds.length) {
                        idsToFetch = trackIds.length;
                    }

                    int[] range = Arrays.copyOfRange(trackIds, i, idsToFetch);

                    StreamingUrlInfo result_chunk = iHeartRadioManager.getStreamingUrlFor(CuratedPlaylistFragment.this.playlistId, StationType.STATION_COLLECTION.ordinal(), PlayedFromType.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(), 3000, range, range.length, -1);

                    if (result_chunk != null) {
                        // The chunk at i == 0 becomes the result. Each later chunk adds its item
                        // count and stream items to it, while duration and errors are set from
                        // that latest chunk.
                        if (i == 0) {
                            result = result_chunk;
                        } else {
                            result.setDuration(result_chunk.getDuration());
                            result.appendItemCount(result_chunk.getItemsCount());
                            result.appendStreamItems(result_chunk.getStreamItems());
                            result.setErrors(result_chunk.getErrors());
                        }
                    }

                    i += 3000;

                    if (i >= trackIds.length) {
                        // Return the final results
                        if (!(result == null || result.getStreamItems() == null || tracks == null)) {

                            List<CuratedTracks> curatedListTracks = new ArrayList<>();
                            List<Integer> newTrackIds = new ArrayList<>();
                            List<CuratedTracks> tListTracks = Arrays.asList(tracks);
                            List<Integer> ids = com.google.common.primitives.Ints.asList(trackIds);

                            // Tracks are rebuilt in stream-item order. Each item takes the first
                            // curated track with the same track id, copies that track's curated id
                            // into the item's unique id, and takes the id at the same index k from
                            // trackIds, so the two arrays are read as index-aligned. Tracks that
                            // no item matches are left out.
                            for (int j = 0; j < result.getStreamItems().length; j++) {
                                StreamItems itms = result.getStreamItems()[j];
                                int itemContentId = itms.getItemContentId();
                                for (int k = 0; k < tListTracks.size(); k++) {
                                    if (itemContentId == tListTracks.get(k).getTrackId()) {
                                        CuratedTracks ct = new CuratedTracks(tListTracks.get(k).getTrackId(), tListTracks.get(k).getId());
                                        curatedListTracks.add(ct);
                                        newTrackIds.add(ids.get(k));
                                        itms.getItemContent().setUniqueId(tListTracks.get(k).getId());
                                        // Setting the matched entry to -1 stops it from matching
                                        // again. If track 42 sits at k = 1 and k = 5, the first
                                        // item 42 pairs with k = 1 and the next with k = 5. The
                                        // entries are the objects given to the task, so they keep
                                        // the -1.
                                        tListTracks.get(k).setTrackId(-1);
                                        break;
                                    }
                                }
                            }

                            CuratedTracks[] tracksArray = new CuratedTracks[curatedListTracks.size()];
                            tracks = curatedListTracks.toArray(tracksArray);

                            trackIds = com.google.common.primitives.Ints.toArray(newTrackIds);
                            // getResultCode copies this image URL into the merged info.
                            result.setImageUrl(imageUrl);
                        }

                        return code;
                    }
                }

			} catch (IHeartRadioException e) {
				// The error details and code are kept for the failure broadcast in onPostExecute.
				errors = e.getErrors();
				code = e.getIHeartRadioErrorEnum();
			}
			return code;
		}

		@Override
		protected void onPostExecute(IHeartRadioError code) {
			Intent intent = new Intent();
            // An empty id list counts as success even when the service failed, so an empty
            // playlist is reported as a loaded, empty result rather than an error.
            if (trackIds.length == 0 || code == IHeartRadioError.SUCCESS) {
                if (result == null) {
                    // With no streaming data, a bare result is built from the task's fields;
                    // otherwise the playlist identity is stamped onto the fetched result.
                    // NoMoreData is always true because one task loads every track.
                    result = new StreamingUrlInfo(playlistId, playlistName, imageUrl, ownerId, reportingKey);
                } else {
                    result.setPlaylistName(playlistName);
                    result.setPlaylistId(playlistId);
                    result.setReportingKey(reportingKey);
                    result.setOwnerId(ownerId);
                }
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                intent.putExtra("NoMoreData", true);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_tracks", tracks);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
            } else {
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", code);
            }
			getBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int startIndex,
			int maxResults) {
		// startIndex and maxResults are unused; every task reloads the full playlist from the
		// current fields.
		return new LoadPlaylistTask(playlistId, playlistName, userId, trackIds, curatedTracks, imageUrl);
	}

	@Override
	public List<ListItem2> buildItems(Object data)
	{
		ArrayList<ListItem2> list = new ArrayList<ListItem2>();

		if (data instanceof StreamingUrlInfo)
		{
			StreamItems[] streamItems = ((StreamingUrlInfo) data).getStreamItems();
			// When the trial is not active, every row is dimmed and disabled.
			boolean offline = !iHeartRadioManager.isTrialActive();
			if (streamItems != null)
			{
				// These values carry over between iterations, so an item that is not a TRACK, or a
				// track with an empty title, shows the previous row's title, subtitle and art.
				String title = "";
				String subtitle = "";
				String albumArt = "";

				for (StreamItems item : streamItems)
				{
					if (item != null)
					{
						if (item.getContentType().contentEquals("TRACK") && item.getItemContent() != null)
						{
							ItemContent content = item.getItemContent();

							if (content != null)
							{
								if (org.apache.commons.lang3.StringUtils.isNotEmpty(content.getTitle()))
								{
									title = content.getTitle();
								}

								// Gives "Artist / Album" when both are non-empty, only the artist
								// when the album is empty, and otherwise the album name as
								// returned, empty or not.
								subtitle = (org.apache.commons.lang3.StringUtils.isNotEmpty(content.getArtistName()) && org.apache.commons.lang3.StringUtils
										.isNotEmpty(content.getAlbumName())) ? content.getArtistName() + " / "
										+ content.getAlbumName() : org.apache.commons.lang3.StringUtils.isNotEmpty(content
										.getArtistName()) ? content.getArtistName() : content
										.getAlbumName();

								albumArt =
										ImageUtils.getScaledImageUrl(String.valueOf(content.getId()),
												ImageUtils.ImageType.TYPE_TRACK,
												ImageUtils.ImageSize.SIZE_SMALL);
							}
						}

						ListItem2 listItem;
						// Edit rows carry no art and no menu; other rows pass the menu resource
						// through setGravity and the art URL through the tag.
						if (getContentType() == PlaylistContentType.TYPE_PLAYLIST_EDIT_CONTENTS) {
							listItem = new ListItem2(ListItemType.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
						} else {
							listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
							listItem.setGravity(getMenuResId());
							listItem.setTag(albumArt);
						}
						listItem.setTitle((CharSequence) title);
						listItem.setLabel(subtitle);
						listItem.setDimmed(offline);
						listItem.setEnabled(!offline);
						listItem.setData(item);
						list.add(listItem);
					}
				}
			}
		}

		return list;
	}

	@Override
	protected int getResultCode(Intent intent)
	{
		StreamingUrlInfo result;
		int itemCount = 0;

		// Each success intent from LoadPlaylistTask carries the track and id arrays. They replace
		// the fragment's copies and the view model playlist's tracks and count.
		result = (StreamingUrlInfo) intent.getSerializableExtra("ResultSet");
		curatedTracks = (CuratedTracks[]) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.playlist_tracks");
		getCuratedPlaylist().setCuratedTracks(curatedTracks);
		getCuratedPlaylist().setCuratedTracksCount(curatedTracks.length);
		trackIds = intent.getIntArrayExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");

		if (result != null)
		{
			// When info is already held, a new object is built with the old items followed by the
			// new ones, plus the identity and image of the newest result; only these fields are
			// copied.
			if (getStreamingInfo() != null)
			{
				StreamingUrlInfo oldObj = getStreamingInfo();
				StreamingUrlInfo newInfo = new StreamingUrlInfo();
				StreamItems oldItems[] = oldObj.getStreamItems();
				StreamItems newItems[] = result.getStreamItems();
				StreamItems[] items = (StreamItems[]) org.apache.commons.lang3.ArrayUtils.addAll(oldItems, newItems);
				newInfo.setStreamItems(items);
				newInfo.setPlaylistName(result.getPlaylistName());
				newInfo.setPlaylistId(result.getPlaylistId());
				newInfo.setReportingKey(result.getReportingKey());
				newInfo.setOwnerId(result.getOwnerId());
				newInfo.setImageUrl(result.getImageUrl());


				((ContentViewModel)viewModel).streamingUrlInfo = newInfo;
			}
			else
			{
				((ContentViewModel)viewModel).streamingUrlInfo = result;
			}
			// The count returned is the new result's item count, not the merged total.
			itemCount = result.getItemsCount();
            // Header and menu are refreshed only while the fragment is attached to an activity.
            if (getActivity() != null && getStreamingInfo() != null) {
                reinitializeHeader();
                // refresh the options menu
                getActivity().supportInvalidateOptionsMenu();
            }
		}

		return itemCount;
	}

	@Override
	protected void restoreResults(Bundle savedInstanceState, String s)
	{
		// Keys match saveResults; an array that was null at save time was not stored, so it
		// restores as null.
		curatedTracks = (CuratedTracks[]) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.extra.curated_tracks");
		trackIds = savedInstanceState.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
	}

	@Override
	protected void saveResults(Bundle outState, String s)
	{
		if (curatedTracks != null)
		{
			outState.putSerializable("com.solrovia.playfi.iheartradio.extra.curated_tracks", curatedTracks);
		}

		if (trackIds != null)
		{
			outState.putIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
		}

	}

	@Override
	public void onMetadataChanged(ZoneId zoneId, MediaSourceType audioSourceEnum, PlayerEvent status) {
		Logger.verbose(logTag, "onSystemStateChanged - status: "+status+", zoneEnum: "+zoneId+", audioSourceEnum: "+audioSourceEnum);
		// The zone is compared by reference with the current zone, and only playlist playback
		// counts. Pause, start, external pause, resume and end-of-track refresh the header's
		// action controls.
		if (zoneId == settings.getCurrentZone() && audioSourceEnum == MediaSourceType.IHEARTRADIO_PLAYLIST) {
			switch(status) {
				case PAUSED:
				case PLAY_STARTED:
				case EXTERNAL_PAUSE:
				case RESUMED:
				case END_OF_TRACK:
					reinitializeHeaderActionControls();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.Rdio_No_More_Data;
	}

    public void updatePlaylistName(String playList_id, String new_name) {
        // The fragment's name changes only when the id matches, but the streaming info's name is
        // set for any id; the view model playlist is renamed only when its id matches.
        if (playlistId.equals(playList_id)) {
            playlistName = new_name;
        }

        if (getStreamingInfo() != null) {
            getStreamingInfo().setPlaylistName(new_name);
        }

        if (getCuratedPlaylist() != null && getCuratedPlaylist().getId().equals(playList_id)) {
            getCuratedPlaylist().setName(new_name);
        }

    }
}
