/*
 * Shows one artist's songs as a list with a shuffle row on top, and starts, queues or adds those
 * songs to playlists. Songs are loaded for the artist id passed in the arguments, and each becomes
 * a row whose data is the song URI. A tap either plays from that song or reopens now playing, and
 * a row's popup menu queues the song or opens a playlist dialog. The playlist dialogs call back
 * into this fragment, which keeps one dialog reference together with its type, target position and
 * typed name. saveResults stores that state and restoreResults reopens the same dialog after
 * recreation.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.PlaylistDialogs;
import com.solrovia.playfi.dialogs.PlaylistDialogs.PlaylistDialogType;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.IndexedLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment contains the songs of an artist and by an artist.
 *
 */
public class ArtistSongsFragment extends IndexedLoaderFragment implements PlaylistDialogs.PlaylistDialogListener, PlaylistDialogs.AddToPlaylistDialogListener {
	/**
	 * Holds the one playlist dialog currently built (add, create, invalid name or already added);
	 * each new dialog overwrites this reference.
	 */
	private androidx.appcompat.app.AlertDialog mCreateNewPlaylistDialog;
	/**
	 * Kind of dialog last shown; restoreResults switches on it to rebuild the matching dialog.
	 */
	private PlaylistDialogType dialogType;
	/**
	 * Bundle keys under which saveResults writes dialog state and restoreResults reads it back.
	 */
	private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
	private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
	private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
	private final String invalidNameBooleanKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
	private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
	/**
	 * Index into getItems() of the song a dialog targets, or -5 when the dialog acts on the whole
	 * song list.
	 */
	private int dialogItemPosition;
	/**
	 * Name of the artist
	 */
	private String mArtistName;
	/**
	 * mArtistId The id of the artist
	 */
	private String mArtistId;
	/**
	 * mCategory The category of the artist
	 */
	private MediaCategory mCategory;
	/**
	 * Used to store name for the playlist
	 */
	private String mPlaylistName;
	/**
	 * mInvalidNameFlag The flag that is being passed to the invalid name dialog
	 */
	private boolean mInvalidNameFlag;

	@Override
	public void onAttach(Context context) {
		Logger.debug(logTag, "onAttach this [" + this + "]");
		super.onAttach(context);

		// Missing arguments leave name, id and category null; loadItems then queries songs by a
		// null artist id.
		Bundle args = this.getArguments();
		if (args != null) {
			mArtistName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
			mArtistId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
			mCategory = (MediaCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
		}
		Logger.verbose(logTag, "mArtistName: " + mArtistName + ", mArtistId: " + mArtistId + ", mCategory: " + mCategory);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the add-to-playlist action appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		Logger.debug(logTag, "onResume this [" + this + "]");
		super.onResume();
		// Reloads only when the cached data is stale and the list already has an adapter, so the
		// first load is left to the base class.
		if (isStale() && hasAdapter()) {
			reloadListView();
		}
	}

	/**
	 * Indicates if the passed SongMetadata object is currently in playback status
	 *
	 * @param songId The URI of the song to be checked
	 * @return True, if the song is in playback. False, otherwise
	 */
	private boolean isNowPlayingSong(String songId) {
		// True only when the zone is playing or paused from local media, the playing URI matches
		// case-insensitively, this fragment's category equals the library's current category, and
		// the song's genre field equals the all-songs key.
		MediaCategory category = libraryManager.getCategory();
		ZoneId zoneId = appConfig.getCurrentZone();
		if ((player.isPlaying(zoneId) || player.isPaused(zoneId)) && player.getSourceKind(zoneId) == MediaSourceType.LOCAL_MEDIA) {
			SongMetadata songInfo = player.getPlayableSong(zoneId);
			if (songInfo != null) {
				if (songInfo.getSongURI().equalsIgnoreCase(songId) &&
						getCategory() == category && songInfo.getGenreName().contentEquals(libraryManager.getAllSongsKey()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Set Metadata parameter based on the item position passed
	 *
	 * @param position The position number of the item to be set in Metadata.
	 */
	private void setArtistMetadata(int position) {
		// Sets the preset title, subtitle, image and source after a queue action; out-of-range
		// positions change nothing.
		ArrayList<SongMetadata> songs = getItems();
		if (position < 0 || position >= songs.size()) {
			return;
		}
		SongMetadata file = songs.get(position);
		MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
		instance.setPresetTitle(mArtistName);
		String artUrl = file.getAlbumArtURI();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			artUrl = "file://" + artUrl;
		}
		instance.setPresetSubtitle(artUrl);
		instance.setPresetImageUrl(MediaCategory.ARTISTS.getValue());
		instance.setPresetSource(mArtistId);
	}

	/**
	 * Starts playing the selected item if player is in active state
	 *
	 * @param itemPosition The position of the item in the list
	 * @return True if player is in active state or False if its not in active state
	 */
	private boolean playItemIfActive(int itemPosition) {
		// A non-null current zone in the singleton means the song is played at once through
		// playTrackAt instead of being queued.
		MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
		if (instance.getCurrentZone() != null) {
			playTrackAt(itemPosition);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called when one of the item of list is been clicked
	 * Function acts as entry point for playing the track
	 *
	 * @param position The position of the item in the list
	 */
	private void playTrackAt(int position) {
		// Plays the artist's list from the given index, using that song's album art path as preset
		// subtitle; it differs from startShuffledPlayback only in the start index and the third
		// argument (true there).
		ArrayList<SongMetadata> songs = getItems();
		if (position < 0 || position >= songs.size()) {
			Logger.debug(logTag, " Invalid item position " + position);
			return;
		}
		SongMetadata file = songs.get(position);
		String presetTitle = mArtistName;
		String presetSubtitle = libraryManager.getAlbumArtPath(file.getAlbumId());
		String presetImageUrl = MediaCategory.ARTISTS.getValue();
		String presetSource = mArtistId;
		MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
		instance.playTracks(songs, position, false, getCategory(), false, getBroadcastManager(), appConfig.getCurrentZone(), true, presetTitle, presetSubtitle, presetImageUrl, presetSource);
	}

	private void showAddToPlaylistDialog() {
		Logger.verbose(logTag, "addItemsToPlaylistDialog (artist)");
		// -5 marks the whole list as the target, so a restore reopens this dialog rather than the
		// single-song one.
		dialogItemPosition = -5;
		dialogType = PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
		ArrayList<SongMetadata> items = getItems();
		mCreateNewPlaylistDialog = PlaylistDialogs.createAddAlbumToPlaylistDialog(getActivity(), items, this);
		mCreateNewPlaylistDialog.show();
	}

	/**
	 * Starts shuffled playback
	 */
	private void startShuffledPlayback() {
		Logger.verbose(logTag, "startShuffledTrack called!");
		ArrayList<SongMetadata> songs = getItems();
		// An empty list only logs; otherwise the preset art comes from the first song and playback
		// starts at index 0.
		int songsSize = songs.size();
		if (songsSize > 0) {
			SongMetadata firstItem = songs.get(0);
			String presetTitle = mArtistName;
			String presetSubtitle = libraryManager.getAlbumArtPath(firstItem.getAlbumId());
			String presetImageUrl = MediaCategory.ARTISTS.getValue();
			String presetSource = mArtistId;
			MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
			instance.playTracks(songs, 0, true, getCategory(), false, getBroadcastManager(), appConfig.getCurrentZone(), true, presetTitle, presetSubtitle, presetImageUrl, presetSource);
		} else {
			Logger.debug(logTag, "Invalid metadata");
		}
	}

	/**
	 * Opens the now playing screen
	 */
	private void openNowPlaying() {
		// Sent on the fragment's local broadcast manager; whatever receiver is registered for this
		// action shows the now playing screen.
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");

		//trigger local broadcast
		getBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog along with the view and clears the field, so later saveResults
		// calls store no dialog state.
		if (mCreateNewPlaylistDialog != null) {
			mCreateNewPlaylistDialog.dismiss();
			mCreateNewPlaylistDialog = null;
		}
	}

	@Override
	protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
		View contentView = super.createContentView(context, parent, savedInstanceState);

		//add the shuffle header
		View headerView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
		AppSession.applyDefaultPadding(headerView);
		getListView().addHeaderView(headerView);

		return contentView;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
		((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
		return emptyView;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected ArrayList<SongMetadata> loadItems() {
		// Without local-media permission no query runs and null is returned.
		if (getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
			if (isStale()) {
				// A stale load records a fresh timestamp under this fragment's cache key before
				// querying.
				MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
			}
			return libraryManager.getSongsByArtist(mArtistId);
		} else {
			return null;
		}
	}

	@Override
	protected List<ListItem2> buildItems(Object data) {
		// Builds rows from getItems() rather than the data argument; null songs get no row, and
		// each row carries the song URI for the click and preview checks.
		List<ListItem2> listItems = new ArrayList<>();
		for (SongMetadata song : getItems()) {
			if (song != null) {
				ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
				listItem.setTitle(song.getSongName());
				listItem.setSubtitle(song.getAlbumName());
				listItem.setData((Object) song.getSongURI());
				listItem.setGravity(R.menu.playlist_add_menu);
				listItems.add(listItem);
			}
		}
		return listItems;
	}

	@Override
	protected boolean onItemLongClick(ListItem2 listItem, int position) {
		String songURI = getItems().get(position).getSongURI();
		// True exactly when URL validation for the current zone reports any result other than
		// NO_ERROR.
		return !(player.validateUrl(songURI, AppSession.getInstance().getCurrentZone()) == FileCheckError.NO_ERROR);
	}

	@Override
	protected String getCacheKey() {
		// Also the key passed to recordPresetTimestamp in loadItems.
		return "com.solrovia.playfi.mediabrowser.SongsOfAnArtistFragment";
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_success";
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
		// Taps do nothing without local-media permission, and show a toast when Wi-Fi is off.
		if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
			return;
		}

		//check there is valid connection
		if (controller.isWifiEnabled()) {

			if (position == 0) {
				//selecting shuffle position
				startShuffledPlayback();
			} else {
				// Offsets past the shuffle header, e.g. tapping list position 3 plays song index
				// 2.
				int songPosition = position - 1;

				//check if selected song is already playing
				String selectedSongURI = (String) item.getData();
				// The URI comes from the row data, so reselecting the song already playing opens
				// now playing instead of restarting it.
				if (isNowPlayingSong(selectedSongURI)) {
					openNowPlaying();
				} else {
					//start next playback
					playTrackAt(songPosition);
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean onItemPreview(ListItem2 listItem, int position) {
		// Rows whose URI is the current local song are reported as previewable/now playing.
		String selectedSongURI = (String) listItem.getData();
		return isNowPlayingSong(selectedSongURI);
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return mArtistName;
	}

	/**
	 * Category from the arguments, compared in isNowPlayingSong and passed to playTracks.
	 */
	protected MediaCategory getCategory() {
		return mCategory;
	}

	@Override
	public String getLogTag() {
		return "MediaSongsOfAnArtistFragment";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
		inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the add-to-playlist action is handled here; any other item goes to the superclass.
		switch (item.getItemId()) {

			//add all the songs to the playlist
			case R.id.action_add_to_playlist:
				showAddToPlaylistDialog();
				return true;
		}

		//action not implemented
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem2 selectedListItem, int position) {
		Logger.verbose(logTag, "position clicked: " + position);
		// Saved before acting so that a dialog opened from here can be rebuilt for the same song
		// after recreation.
		dialogItemPosition = position;
		Activity activity = getActivity();
		ArrayList<SongMetadata> currentSongs = getItems();
		switch (menuItem.getItemId()) {
			case R.id.play_queue_add_last: {
				// Both queue actions check the index, then play immediately when a zone is set;
				// otherwise they queue the song and update the preset metadata. Each returns
				// false.
				if (position < 0 || position >= currentSongs.size()) {
					return false;
				}
				if (playItemIfActive(position)) {
					return false;
				}
				SongMetadata file = currentSongs.get(position);
				MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
				instance.addMetaDataToLastInQueue(activity.getApplicationContext(), file, appConfig.getCurrentZone());
				setArtistMetadata(position);
				break;
			}
			case R.id.play_queue_add_next: {
				if (position < 0 || position >= currentSongs.size()) {
					return false;
				}
				if (playItemIfActive(position)) {
					return false;
				}
				SongMetadata file = currentSongs.get(position);
				MediaBrowserSingleton instance = MediaBrowserSingleton.getInstance();
				instance.addMetaDataToNextInQueue(activity.getApplicationContext(), file, appConfig.getCurrentZone());
				setArtistMetadata(position);
				break;
			}
			case R.id.playlist_add: {
				// Opens the single-song playlist dialog and is the only case returning true.
				SongMetadata metadata = currentSongs.get(position);
				Logger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + metadata);
				onAddToPlaylistClicked(getThemedContext(), metadata);
				return true;
			}
			default:
				return false;
		}
		return false;
	}

	@Override
	public void onCreateNewPlaylist(Context context, ArrayList<SongMetadata> items, String currentEditTextValue) {
		Logger.verbose(logTag, "onCreateNewPlaylistClicked (artist) - currentPlaylistName: " + currentEditTextValue);
		mPlaylistName = currentEditTextValue;
		// Whole-list variant: -5 ties the restored dialog to all items, while the single-song
		// variant below keeps the position set by onMenuItemSelected.
		dialogItemPosition = -5;
		dialogType = PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
		mCreateNewPlaylistDialog = PlaylistDialogs.createAlbumNewPlaylistDialog(context, items, this, currentEditTextValue);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	public void onCreateNewPlaylist(Context context, SongMetadata item, String currentEditTextValue) {
		Logger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentEditTextValue);
		mPlaylistName = currentEditTextValue;
		dialogType = PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
		mCreateNewPlaylistDialog = PlaylistDialogs.createNewPlaylistDialog(context, item, this, currentEditTextValue);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	public void onNameChanged(String playlistName) {
		Logger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
		// Keeps the typed name current so saveResults can persist unfinished input.
		mPlaylistName = playlistName;
	}

	@Override
	public void onAlbumNameChanged(String playlistName) {
		Logger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + playlistName);
		mPlaylistName = playlistName;
	}

	@Override
	public void onNameRejected(Context context, boolean isFromAlbumAddToPlaylist, ArrayList<SongMetadata> items) {
		Logger.verbose(logTag, "onInvalidNameClicked (artist)");
		//set the add to playlist position to be invalid
		dialogItemPosition = -5;

		//dismiss original dialog
		if (mCreateNewPlaylistDialog != null) {
			mCreateNewPlaylistDialog.dismiss();
			mCreateNewPlaylistDialog = null;
		}
		dialogType = PlaylistDialogType.INVALID_NAME_DIALOG;
		// Stored so that a restore passes the same flag to the rebuilt rejection dialog.
		mInvalidNameFlag = isFromAlbumAddToPlaylist;
		mCreateNewPlaylistDialog = PlaylistDialogs.createAlbumNameRejectedDialog(context, isFromAlbumAddToPlaylist, items, this);
		mCreateNewPlaylistDialog.show();
	}

	public void onAddToPlaylistClicked(Context context, SongMetadata item) {
		Logger.verbose(logTag, "onAddToPlaylistClicked");
		// Leaves dialogItemPosition as set by the caller; restoreResults uses it to pick the song
		// again.
		dialogType = PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
		mCreateNewPlaylistDialog = PlaylistDialogs.createAddToPlaylistDialog(context, item, this);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	public void onNameRejected(Context context, boolean isFromAlbumAddToPlaylist, SongMetadata item) {
		Logger.verbose(logTag, "onInvalidNameClicked");

		if (mCreateNewPlaylistDialog != null) {
			mCreateNewPlaylistDialog.dismiss();
			mCreateNewPlaylistDialog = null;
		}

		dialogType = PlaylistDialogType.INVALID_NAME_DIALOG;
		mInvalidNameFlag = isFromAlbumAddToPlaylist;
		mCreateNewPlaylistDialog = PlaylistDialogs.createSongNameRejectedDialog(context, isFromAlbumAddToPlaylist, item, this);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	public void onAlreadyAdded(Context context) {
		Logger.verbose(logTag, "onAlreadyAddedTrackClicked");
		// Position is not reset here, but restoreResults always rebuilds this type through
		// onAlreadyAddedTracks, which sets -5.
		dialogType = PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
		mCreateNewPlaylistDialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	public void onAlreadyAddedTracks(Context context) {
		Logger.verbose(logTag, "onAlreadyAddedTracksClicked (artist)");
		dialogItemPosition = -5;
		dialogType = PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
		mCreateNewPlaylistDialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
		mCreateNewPlaylistDialog.show();
	}

	@Override
	protected void saveResults(Bundle outState, String key) {
		super.saveResults(outState, key);
		// Writes dialog state only while a dialog reference exists; isShowing is saved so a built
		// but hidden dialog is not reopened.
		if (mCreateNewPlaylistDialog != null) {
			outState.putInt(playlistTrackPositionKey, dialogItemPosition);
			outState.putBoolean(alertDialogShowingKey, mCreateNewPlaylistDialog.isShowing());
			outState.putSerializable(currentDialogKey, dialogType);
			outState.putBoolean(invalidNameBooleanKey, mInvalidNameFlag);
			outState.putString(currentPlaylistNameKey, mPlaylistName);
		}
	}

	@Override
	protected void restoreResults(Bundle savedState, String key) {
		super.restoreResults(savedState, key);

		// When nothing was saved the showing flag defaults to false, so the switch below is
		// skipped and a null dialogType is never reached.
		dialogItemPosition = savedState.getInt(playlistTrackPositionKey);
		boolean isDialogShowing = savedState.getBoolean(alertDialogShowingKey, false);
		dialogType = (PlaylistDialogType) savedState.getSerializable(currentDialogKey);
		mInvalidNameFlag = savedState.getBoolean(invalidNameBooleanKey, false);
		mPlaylistName = savedState.getString(currentPlaylistNameKey);
		ArrayList<SongMetadata> currentItems = getItems();

		// With -5 this passes for any list, even an empty one; a saved index of 3 with only two
		// songs loaded skips the restore.
		if (isDialogShowing && currentItems.size() > dialogItemPosition) {

			switch (dialogType) {

				case ADD_TO_PLAYLIST_DIALOG:
					if (dialogItemPosition == -5) {
						showAddToPlaylistDialog();
					} else {
						onAddToPlaylistClicked(getActivity(), currentItems.get(dialogItemPosition));
					}
					break;
				case CREATE_NEW_PLAYLIST_DIALOG:
					// A null saved name becomes empty so the create dialog is rebuilt with a
					// non-null edit value.
					if (mPlaylistName == null) {
						mPlaylistName = "";
					}

					if (dialogItemPosition == -5) {
						onCreateNewPlaylist(getActivity(), currentItems, mPlaylistName);
					} else {
						onCreateNewPlaylist(getActivity(), currentItems.get(dialogItemPosition), mPlaylistName);
					}
					break;
				case INVALID_NAME_DIALOG:
					if (dialogItemPosition == -5) {
						onNameRejected(getActivity(), mInvalidNameFlag, currentItems);
					} else {
						onNameRejected(getActivity(), mInvalidNameFlag, currentItems.get(dialogItemPosition));
					}
					break;
				case ALREADY_ADDED_TRACK_DIALOG:
					// Both already-added variants are restored through the whole-list callback.
					onAlreadyAddedTracks(getActivity());
					break;
				default:
					break;
			}
		}
	}

}
