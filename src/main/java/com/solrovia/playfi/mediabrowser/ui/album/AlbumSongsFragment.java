package com.solrovia.playfi.mediabrowser.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.PlaylistDialogs;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.AbsMediaBrowserLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of the songs of an album.
 * <p>
 * The list starts with a shuffle header, followed by one item per song of the album.
 */
public class AlbumSongsFragment extends AbsMediaBrowserLoaderFragment
        implements PlaylistDialogs.AddToPlaylistDialogListener, PlaylistDialogs.PlaylistDialogListener {

    /**
     * Track position used when the whole album, not a single track, is the subject of a dialog.
     */
    private static final int NO_TRACK_POSITION = -5;

    /**
     * Fragment argument to identify the unique ID for this Album.
     */
    private String albumId;

    /**
     * Fragment argument to identify the base category these albums exist under.
     */
    private MediaCategory category;

    /**
     * Fragment argument to identify the display name for this Album.
     */
    private String albumName;

    /**
     * Resource ID of the theme's now playing art.
     */
    private int artResourceId;

    /**
     * Key for the state loss saved instance bundles
     */
    private final String playlistTrackPositionKey =
            "com.solrovia.playfi.mediabrowser.playlist_track_position";

    /**
     * The current dialog being shown to the user
     */
    private PlaylistDialogs.PlaylistDialogType dialogType;

    /**
     * Key for the state loss saved instance bundles
     */
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";

    /**
     * Key for the state loss saved instance bundles
     */
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";

    /**
     * Key for the state loss saved instance bundles
     */
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";

    /**
     * Flag passed to the invalid name dialog
     */
    private boolean invalidName;

    /**
     * The new name of a playlist the User wishes to create
     */
    private String newPlaylistName;

    /**
     * Key for the state loss saved instance bundles
     */
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /**
     * The last dialog shown
     */
    private AlertDialog dialog;

    /**
     * The position of the currently selected track
     */
    private int trackPosition;

    /**
     * Verifies whether the passed entry's SongURI corresponds to the local media item that is currently active
     * in this category.
     *
     * @param songUri track's song of which is to be checked
     *
     * @return <code>true</code> if the specified <code>songUri</code> is currently playing
     */
    private boolean isSongPlaying(String songUri) {
        MediaCategory activeCategory = libraryManager.getCategory();
        ZoneId zone = appConfig.getCurrentZone();

        // A paused song counts as playing, so clicking it opens Now Playing and does not restart
        // it.
        if (player.isPlaying(zone) || player.isPaused(zone)) {
            MediaSourceType sourceType = player.getSourceKind(zone);
            // Only local media playback can match; other source types always return false.
            if (sourceType == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata songData = player.getPlayableSong(zone);
                if (songData != null) {
                    // All three must hold. The URI is compared case-insensitively, the fragment's
                    // category must be the library's active category, and the song's genre name
                    // must differ from the active genre name.
                    if (songData.getSongURI().equalsIgnoreCase(songUri)
                            && getCategory() == activeCategory
                            && !songData.getGenreName().contentEquals(libraryManager.getAllSongsKey())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Updates the queue metadata with the respective media item's metadata at the passed position.
     *
     * @param position Current track position
     */
    private void setQueueMetadata(int position) {
        ArrayList<SongMetadata> metadatas = getItems();
        // An out-of-range position leaves the singleton's preset values untouched.
        if (position >= 0 && position < metadatas.size()) {
            SongMetadata metadata = metadatas.get(position);
            MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
            singleton.setPresetTitle(albumName);
            singleton.setPresetSubtitle(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" +
                    metadata.getAlbumArtURI() : metadata.getAlbumArtURI());
            singleton.setPresetImageUrl(MediaCategory.ALBUMS.getValue());
            singleton.setPresetSource(albumId);
        }
    }

    /**
     * If the singleton has an active player, playback is started from the track at the given position.
     *
     * @param position  Position of the item which is been played.
     * @return          <code>true</code> if the playback update is successful,
     *                  <code>false</code> if a playback does not happen
     */
    private boolean playIfPlayerActive(int position) {
        MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();

        if (singleton.getCurrentZone() != null) {
            playTrackAt(position);
            return true;
        }

        return false;
    }

    /**
     * Starts or adds the item at the currently selected location to current listening queue.
     *
     * @param position Position of the item in queue to be played/added.
     */
    private void playTrackAt(int position) {
        ArrayList<SongMetadata> metadatas = getItems();
        // An out-of-range position is only logged, and playback is not started.
        if (position >= 0 && position < metadatas.size()) {
            SongMetadata metadata = metadatas.get(position);
            MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
            String title = albumName;
            String subtitle = metadata.getAlbumArtURI();
            String imagePath = MediaCategory.ALBUMS.getValue();
            String mSource = albumId;
            // Starts at the given index without shuffling. The album name, the first track's art
            // URI, the ALBUMS category value and the album ID go with the request.
            singleton.playTracks(metadatas, position, false, getCategory(),
                    false, getBroadcastManager(), appConfig.getCurrentZone(), true,
                    title, subtitle, imagePath, mSource);
        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }
    }

    /**
     * Show a dialog to the user asking which playlist they wish to add the songs of this album to.
     */
    private void showAddToPlaylistDialog() {
        Logger.verbose(logTag, "addItemsToPlaylistDialog (album)");
        // Marks the dialog as album-wide, so restoreResults reopens this album dialog and not a
        // single-track one.
        trackPosition = NO_TRACK_POSITION;
        dialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;

        ArrayList<SongMetadata> metadataList = getItems();

        // Setup and show add to playlist dialog
        dialog = PlaylistDialogs.createAddAlbumToPlaylistDialog(getActivity(), metadataList, this);
        dialog.show();
    }

    /**
     * Reads Album art Uri from 1st track in a group of album tracks and returns.
     *
     * @return  Uri of album art of the current album
     */
    private String getAlbumArtUri() {
        String albumArtUri = null;
        ArrayList<SongMetadata> metadataList = getItems();
        // Returns null when the list is null or empty, or when the first track has a null or empty
        // art URI. Only the first track's art is used.
        if (metadataList != null && metadataList.size() > 0) {
            SongMetadata songMetadata = metadataList.get(0);
            if (songMetadata.getAlbumArtURI() != null &&
                    !songMetadata.getAlbumArtURI().contentEquals("")) {
                albumArtUri = songMetadata.getAlbumArtURI();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    albumArtUri = "file://" + albumArtUri;
                }
            }
        }
        return albumArtUri;
    }

    /**
     * Starts shuffled playback of the album, beginning with its first track.
     */
    private void startShuffledPlayback() {

        Logger.verbose(logTag, "startShuffledTrack called!");
        ArrayList<SongMetadata> metadatas = getItems();
        if (metadatas.size() > 0) {

            SongMetadata currentSong = metadatas.get(0);

            MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
            String title = albumName;
            String subtitle = currentSong.getAlbumArtURI();
            String imagePath = MediaCategory.ALBUMS.getValue();
            String mSource = albumId;
            // Shuffled playback always starts from index 0. An empty album only logs.
            singleton.playTracks(metadatas, 0, true, getCategory(),
                    false, getBroadcastManager(), appConfig.getCurrentZone(), true,
                    title, subtitle, imagePath, mSource);
        } else {
            Logger.debug(logTag, "Invalid metadata");
        }
    }

    /**
     * Opens the Now Playing fragment.
     */
    private void openNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHeaderBackgroundUrl() {
        return getAlbumArtUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHeaderArtUrl() {
        return getAlbumArtUri();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHeaderLine2() {
        ArrayList<SongMetadata> metadatas = getItems();
        String line2 = null;

        // If we have metadata, the Artist comes from the first song
        if (metadatas != null && metadatas.size() > 0) {
            SongMetadata metadata = metadatas.get(0);
            line2 = metadata.getArtistName();
        }
        return line2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHeaderLine1() {
        ArrayList<SongMetadata> metadatas = getItems();
        String line1 = null;

        // If we have metadata, the Album name comes from the first song
        if (metadatas != null && metadatas.size() > 0) {
            SongMetadata metadata = metadatas.get(0);
            line1 = metadata.getAlbumName();
        }
        return line1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAnAlbumFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "MediaSongsOfAnAlbumFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup the state loss handling
        if (dialog != null) {
            // The field is cleared so that a later saveResults stores no dialog state.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();

        // Reload the items if the items are now considered stale
        if (isStale() && hasAdapter()) {
            reloadListView();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View result = super.createContentView(context, container, savedInstanceState);
        // The shuffle row is added as a list header, so it occupies position 0 and shifts every
        // song row down by one. onItemClick3 relies on this layout.
        View mShuffleView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.applyDefaultPadding(mShuffleView);
        getListView().addHeaderView(mShuffleView);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_add_to_playlist: {
                showAddToPlaylistDialog();
                return true;
            }
            default: {
                // Pass on the remaining menu item click handling
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Read the passed in arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumName = bundle.getString("com.solrovia.playfi.mediabrowser.extra.name");
            albumId = bundle.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (MediaCategory) bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        Logger.verbose(logTag, "mAlbumId: " + this.albumId + ", mCategory: " + category);

        // Load the Resource ID of the theme art to use
        TypedValue value = new TypedValue();
        // The art resource ID is taken from the current theme's now_playing_art attribute.
        context.getTheme().resolveAttribute(R.attr.now_playing_art, value, true);
        artResourceId = value.resourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNameChanged(String playlistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
        // The typed text is kept so saveResults can restore it into a rebuilt create-playlist
        // dialog.
        newPlaylistName = playlistName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onItemPreview(ListItem2 listItem, int itemPosition) {
        String songUri = (String) listItem.getData();
        return isSongPlaying(songUri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // Check the permissions required to load the Local Media
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            // Without the local media permission, no items are returned and nothing is loaded.
            return null;
        }

        // Clear the cached result value, as we should reload from the database
        if (isStale()) {
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }

        return libraryManager.getSongsByAlbum(albumId);
    }

    /**
     * Returns the base category these albums exist under.
     */
    protected MediaCategory getCategory() {
        return category;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return albumName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAlbumNameChanged(String playlistName) {
        Logger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + playlistName);
        // Both the album and single-track text listeners write the same field, because only one
        // create dialog is shown at a time.
        newPlaylistName = playlistName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getAlbumArtResId() {
        return artResourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveResults(Bundle results, String cacheKey) {
        super.saveResults(results, cacheKey);

        // Handle saving for a state loss
        if (dialog != null) {
            results.putInt(playlistTrackPositionKey, trackPosition);
            results.putBoolean(alertDialogShowingKey, dialog.isShowing());
            results.putSerializable(currentDialogKey, dialogType);
            results.putBoolean(invalidNameKey, invalidName);
            results.putString(currentPlaylistNameKey, newPlaylistName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        menuInflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Check the permissions required to load the Local Media
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        // Verify if there is a wifi connection
        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 is the shuffle header
        if (position == 0) {
            startShuffledPlayback();
        } else {
            // Row 0 of the list is the shuffle header, so list positions are one ahead of song
            // indexes; for example, clicking list position 3 plays getItems().get(2).
            int trackPosition = position - 1;

            // Check if the track clicked is playing
            String songData = (String) listItem.getData();
            // A click on the song that is already active opens Now Playing instead of restarting
            // it.
            if (isSongPlaying(songData)) {
                openNowPlaying();
            } else {
                playTrackAt(trackPosition);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onItemLongClick(ListItem2 listItem, int itemPosition) {
        SongMetadata metadata = getItems().get(itemPosition);
        String songUri = metadata.getSongURI();
        FileCheckError error =
                player.validateUrl(songUri, AppSession.getInstance().getCurrentZone());
        // Returns true for any file check result other than NO_ERROR.
        return error != FileCheckError.NO_ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getResultCode(Intent result) {
        int resultCode = super.getResultCode(result);
        // The header is rebuilt on each result, because its lines and art are derived from the
        // loaded items.
        reinitializeHeader();
        return resultCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAlreadyAddedTracks(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTracksClicked (album)");

        // Marks the dialog as album-wide, so a restore reopens it through this same method.
        trackPosition = NO_TRACK_POSITION;
        dialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem2> buildItems(Object obj) {
        List<ListItem2> listItems = new ArrayList<>();

        ArrayList<SongMetadata> metadatas = getItems();

        if (metadatas != null) {
            // Create the list items
            for (SongMetadata metadata : metadatas) {
                // Null entries are skipped. Each row stores the song URI as its data, and
                // onItemClick3 and onItemPreview read it back as a String.
                if (metadata != null) {

                    String song = metadata.getSongName();
                    String songData = metadata.getSongURI();

                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle(song);
                    listItem.setData(songData);
                    listItem.setGravity(R.menu.playlist_add_menu);

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void restoreResults(Bundle results, String cacheKey) {
        super.restoreResults(results, cacheKey);

        // Restore the position of where we were going to add the track in the queue and show the dialog again
        trackPosition = results.getInt(playlistTrackPositionKey);

        boolean shouldShowAddToPlaylistDialog = results.getBoolean(alertDialogShowingKey, false);
        dialogType =
                (PlaylistDialogs.PlaylistDialogType) results.getSerializable(currentDialogKey);
        invalidName = results.getBoolean(invalidNameKey, false);
        newPlaylistName = results.getString(currentPlaylistNameKey);

        ArrayList<SongMetadata> metadataList = getItems();

        // NO_TRACK_POSITION is negative, so this size check always passes for album-wide dialogs,
        // even when the item list is empty. For a single track it requires the saved index to
        // still exist in the reloaded list.
        if (shouldShowAddToPlaylistDialog && metadataList.size() > trackPosition) {

            switch (dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    // NO_TRACK_POSITION marks a dialog opened for the whole album. Any other value
                    // is the index of the song whose dialog is reopened.
                    if (trackPosition == NO_TRACK_POSITION) {
                        showAddToPlaylistDialog();
                    } else {
                        onAddToPlaylistClicked(getActivity(), metadataList.get(trackPosition));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // Make sure there is a name for the playlist
                    if (newPlaylistName == null) {
                        // A null name is replaced with an empty string before the create-playlist
                        // dialog is rebuilt.
                        newPlaylistName = "";
                    }
                    // If the trackPosition is NO_TRACK_POSITION, the user is adding to playlist from AlbumSongsFragment.
                    if (trackPosition == NO_TRACK_POSITION) {
                        onCreateNewPlaylist(getActivity(), metadataList, newPlaylistName);
                    } else {
                        onCreateNewPlaylist(getActivity(), metadataList.get(trackPosition), newPlaylistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (trackPosition == NO_TRACK_POSITION) {
                        onNameRejected(getActivity(), invalidName, metadataList);
                    } else {
                        onNameRejected(getActivity(), invalidName, metadataList.get(trackPosition));
                    }
                    break;
                // Both the album and single-track "already added" dialogs are restored through the
                // album handler. That handler also resets trackPosition to NO_TRACK_POSITION.
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAddedTracks(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "position clicked: " + position);
        // The index is stored before any dialog opens. The single-track dialog handlers do not set
        // trackPosition themselves, so they depend on this value for saving and restoring state.
        this.trackPosition = position;

        boolean isItemClickHandled = false;
        Activity activity = getActivity();
        ArrayList<SongMetadata> metadataList = getItems();

        switch(item.getItemId()) {

            case R.id.playlist_add: {
                // The menu position is used directly as an index into getItems(), with no header
                // offset.
                SongMetadata item2AddToPlaylist = metadataList.get(position);
                Logger.info("temp3","createAddToPlaylistMenu - playlist_add clicked for " + item2AddToPlaylist);
                isItemClickHandled = true;
                onAddToPlaylistClicked(getThemedContext(), item2AddToPlaylist);
                break;
            }

            case R.id.play_queue_add_next: {
                if (position >= 0 && position < metadataList.size()) {

                    // Playback starts from the track instead if the player is active
                    if (playIfPlayerActive(position)) {
                        break;
                    }

                    // Add the metadata to the player queue
                    SongMetadata metadata = metadataList.get(position);
                    MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
                    singleton.addMetaDataToNextInQueue(activity.getApplicationContext(), metadata,
                            appConfig.getCurrentZone());
                    setQueueMetadata(position);
                }
                break;
            }

            case R.id.play_queue_add_last: {
                if (position >= 0 && position < metadataList.size()) {

                    // Playback starts from the track instead if the player is active
                    if (playIfPlayerActive(position)) {
                        break;
                    }

                    // Add the metadata to the player queue
                    SongMetadata metadata = metadataList.get(position);
                    MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
                    singleton.addMetaDataToLastInQueue(activity.getApplicationContext(),
                            metadata, appConfig.getCurrentZone());
                    setQueueMetadata(position);
                }
                break;
            }
        }
        // Only the add-to-playlist action reports the click as handled. Both queue actions return
        // false.
        return isItemClickHandled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateNewPlaylist(Context context, ArrayList<SongMetadata> currentAlbumSongsMetadata,
                                                String playlistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked (album) - currentPlaylistName: "
                + playlistName);
        newPlaylistName = playlistName;
        // NO_TRACK_POSITION makes restoreResults rebuild the album version of this dialog, not a
        // single-track one.
        trackPosition = NO_TRACK_POSITION;
        dialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;

        // Now Show the create playlist dialog, so the user can create the new playlist now
        dialog =
                PlaylistDialogs.createAlbumNewPlaylistDialog(context, currentAlbumSongsMetadata,
                        this, playlistName);
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNameRejected(Context context, boolean newName, ArrayList<SongMetadata> currentAlbumSongsMetadata) {
        Logger.verbose(logTag, "onInvalidNameClicked (album)");

        // Marks this invalid-name dialog as album-wide, so a restore calls the album variant.
        trackPosition = NO_TRACK_POSITION;

        // Cleanup the old dialog
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;

        invalidName = newName;

        dialog = PlaylistDialogs.createAlbumNameRejectedDialog(context, invalidName,
                currentAlbumSongsMetadata, this);
        dialog.show();
    }

    /**
     * Shows the dialog for adding a single song to a playlist.
     */
    public void onAddToPlaylistClicked(Context context, SongMetadata songMetadata) {
        Logger.verbose(logTag, "onAddToPlaylistClicked");
        // trackPosition is left unchanged here. It still holds the index set by
        // onMenuItemSelected, or NO_TRACK_POSITION when restoring an album dialog.
        dialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(context, songMetadata, this);
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateNewPlaylist(Context context, SongMetadata songMetadata, String playlistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: "
                + playlistName);
        newPlaylistName = playlistName;
        // trackPosition is kept from the earlier selection, so a restore rebuilds this dialog for
        // the same song.
        dialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;

        // Now Show the create playlist dialog, so the user can create the new playlist now
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, songMetadata, this, playlistName);
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNameRejected(Context context, boolean newName, SongMetadata songMetadata) {
        Logger.verbose(logTag, "onInvalidNameClicked");

        // Cleanup the old dialog
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        invalidName = newName;

        dialog = PlaylistDialogs.createSongNameRejectedDialog(context, invalidName, songMetadata, this);
        dialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAlreadyAdded(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTrackClicked");
        dialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        dialog.show();
    }
}
