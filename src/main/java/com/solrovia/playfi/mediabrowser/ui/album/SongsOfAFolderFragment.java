/*
 * Lists the local-media songs of one folder, named by the fragment arguments, and lets the user
 * play, shuffle, queue or add them to playlists. The base IndexedLoaderFragment fetches data
 * through loadItems and turns it into rows via buildItems. Click and menu callbacks then index
 * back into getItems(), allowing for the shuffle header added in createContentView. Playlist
 * dialogs come from PlaylistDialogs, and as they are shown the fields for dialog, type, track
 * position (-5 for the whole list) and typed name are updated. saveResults writes that state to
 * the bundle and restoreResults rebuilds the same dialog from it.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.annotation.SuppressLint;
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

public class SongsOfAFolderFragment extends IndexedLoaderFragment implements PlaylistDialogs.AddToPlaylistDialogListener,
        PlaylistDialogs.PlaylistDialogListener {

    /**
     * Read from the arguments in onAttach; the genre subclass loads by it and uses it as its
     * source label.
     */
    protected String itemId;
    /**
     * Read from the arguments in onAttach. It is the folder to load, the action bar title, the
     * source label and the playback subtext.
     */
    protected String itemName;
    /**
     * Category from the arguments. isSongPlaying compares it with the library manager's category,
     * so a track only counts as playing when both match.
     */
    private MediaCategory category;
    /**
     * Playlist dialog created last, if any. Each show method replaces it, the onNameRejected
     * overloads dismiss the previous one first, and onDestroy dismisses it. saveResults writes the
     * dialog state only while this is non-null.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Row of the song the playlist dialog concerns, or -5 when the dialog acts on every song in
     * the list. restoreResults uses it to pick and rebuild the dialog.
     */
    private int trackPosition;
    /**
     * The following keys name the bundle entries that saveResults writes and restoreResults reads
     * back for the dialog state.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    /**
     * Kind of playlist dialog shown last; it selects the branch in restoreResults.
     */
    private PlaylistDialogs.PlaylistDialogType dialogType;
    /**
     * The isDupe flag of the last rejected name, passed again when the rejection dialog is
     * rebuilt.
     */
    private boolean invalidName;
    /**
     * Name typed so far in a new-playlist dialog. The text-change callbacks keep it current so the
     * dialog can be rebuilt with the same text.
     */
    private String currentPlaylistName;

    /**
     * Key passed to recordPresetTimestamp in loadItems; the genre subclass overrides it so each
     * list keeps its own key.
     */
    @Override
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAFolderFragment";
    }

    /**
     * The first action name holds the folder load-fail value and the second the load-success
     * value; the genre subclass supplies its own pair.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_success";
    }

    @Override
    public String getLogTag() {
        return "MediaSongsOfAFolderFragment";
    }


    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Without arguments, name, id and category all stay null, and getCategory() then returns
        // null to the playback and queue code.
        Bundle arguments = getArguments();
        if (arguments != null) {
            itemName = arguments.getString("com.solrovia.playfi.mediabrowser.extra.name");
            itemId = arguments.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (MediaCategory) arguments.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        Logger.verbose(logTag, "mName: " + itemName + ", mId: " + itemId + ", mCategory: " + category);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the add-to-playlist action.
        setHasOptionsMenu(true);
    }


    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // Without the local-media permission, null is returned instead of a list.
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)){
            return null;
        }

        // A stale cache gets a new timestamp under this fragment's key before the folder is read
        // again.
        if (isStale()) {
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        // Songs are fetched by folder name, not by itemId.
        return libraryManager.getSongsInFolder(itemName);
    }


    /**
     * Source label passed to playback and queue presets: the folder name here, the genre id in the
     * subclass.
     */
    protected String getSourceLabel() {
        return itemName;
    }

    protected MediaCategory getCategory() {
        return category;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    @Override
    protected boolean isFastScrollEnabled() {
        return true;
    }


    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // Row data is the song URI set in buildItems, so the preview reports whether exactly that
        // song is the current one.
        return isSongPlaying((String) item.getData());
    }


    /**
     * True only when all of these hold: the current zone is playing or paused, its source is local
     * media, the playable song's URI matches uri ignoring case, and this fragment's category
     * equals the library manager's category. For example, the same file paused in the current zone
     * but opened under another category gives false.
     */
    private boolean isSongPlaying(String uri) {
        boolean returnValue = false;
        // This local hides the field. It is the library manager's category, while getCategory()
        // still returns the one from the arguments.
        MediaCategory category = libraryManager.getCategory();
        ZoneId zoneId = appConfig.getCurrentZone();
        if (player.isPlaying(zoneId) || player.isPaused(zoneId)) {
            MediaSourceType sourceType = player.getSourceType(zoneId);
            if (sourceType == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata songMetadata = player.getPlayableSong(zoneId);
                returnValue = songMetadata != null && songMetadata.getSongURI().equalsIgnoreCase(uri) && getCategory() == category;
            }
        }
        return returnValue;
    }


    @Override
    protected CharSequence getActionBarTitle() {
        return itemName;
    }


    /**
     * Builds one text, subtext and play-icon row per non-null song from getItems(), not from the
     * result argument. Null entries get no row, and a null list gives an empty one.
     */
    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> modelList = new ArrayList<>();

        ArrayList<SongMetadata> resultList = getItems();
        if (resultList != null) {
            ListItem2 listItem = null;
            for (SongMetadata item : resultList) {
                if (item != null) {
                    listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle(item.getSongName());
                    listItem.setLabel(item.getArtistName());
                    // The URI stored here is what onItemPreview and onItemClick3 read back to
                    // check whether the song is playing.
                    listItem.setData((Object) item.getSongURI());
                    listItem.setGravity(R.menu.playlist_add_menu);
                    modelList.add(listItem);
                }
            }
        }

        return modelList;
    }


    /**
     * After a track has been queued, fills the MediaBrowserSingleton preset title, subtitle, image
     * URL and source from this list and the chosen track. A position outside the list does
     * nothing.
     */
    @SuppressLint("MissingPermission")
    private void prepareQueueItem(int position) {
        ArrayList<SongMetadata> resultList = getItems();

        if (position >= 0 && position < resultList.size()) {
            SongMetadata item = resultList.get(position);
            MediaBrowserSingleton.getInstance().setPresetTitle(itemName);
            MediaBrowserSingleton.getInstance().setPresetSubtitle(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" + libraryManager.getAlbumArtPath(item.getAlbumId()) : libraryManager.getAlbumArtPath(item.getAlbumId()));
            MediaBrowserSingleton.getInstance().setPresetImageUrl(getCategory().getValue());
            MediaBrowserSingleton.getInstance().setPresetSource(getSourceLabel());
        }
    }


    /**
     * When the singleton has a current zone, the track at position is played at once and true is
     * returned so the caller skips queueing; otherwise false is returned and nothing is played.
     */
    private boolean tryPlayFromQueue(int position) {
        boolean returnValue = false;
        if (MediaBrowserSingleton.getInstance().getCurrentZone() != null) {
            returnValue = true;
            this.playTrackAt(position);
        }
        return returnValue;
    }


    /**
     * Plays the whole list, unshuffled, starting at position. It passes the folder name as
     * subtext, the chosen track's album art, the category value and the source label. A position
     * outside the list is only logged.
     */
    private void playTrackAt(int position) {
        ArrayList<SongMetadata> resultList = getItems();

        if (position >= 0 && position < resultList.size()) {
            SongMetadata item = resultList.get(position);

            String subtext = itemName;
            String imageUrl = libraryManager.getAlbumArtPath(item.getAlbumId());
            String sourceLogoUrl = getCategory().getValue();
            String source = getSourceLabel();
            MediaBrowserSingleton.getInstance().playTracks(resultList, position, false, getCategory(),
                    false, getBroadcastManager(), appConfig.getCurrentZone(), true, subtext, imageUrl, sourceLogoUrl, source);

        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }
    }


    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        // Without Wi-Fi, a short toast explains why nothing plays.
        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // because we set a header above, we need to remove the offset.
        position -= 1;

        // The header row arrives as position 0 and becomes -1 here, which starts shuffled
        // playback. Row 3 becomes list index 2. A song that is already playing opens the
        // now-playing screen instead of restarting.
        if (position == -1) {
            this.startShuffledPlayback();
        } else {
            boolean alreadyPlaying = this.isSongPlaying((String) item.getData());
            if (alreadyPlaying) {
                this.showNowPlaying();
            } else {
                this.playTrackAt(position);
            }
        }
    }


    @Override
    public boolean onItemLongClick(ListItem2 listItem, int position) {
        boolean returnValue = false;

        ArrayList<SongMetadata> resultList = getItems();
        SongMetadata item = resultList.get(position);

        String uri = item.getSongURI();
        // The song URI is checked against the current zone. Any result other than NO_ERROR returns
        // true, which consumes the long click; NO_ERROR returns false.
        FileCheckError error = player.validateUrl(uri, AppSession.getInstance().getCurrentZone());
        if (!(error == FileCheckError.NO_ERROR)) {
            returnValue = true;
        }

        // return false to let playback happen.
        return returnValue;
    }


    /**
     * Plays the whole list shuffled from index 0, using the first track's album art as the image.
     * getItems() must hold at least one song, because get(0) is called unconditionally.
     */
    private void startShuffledPlayback() {
        Logger.verbose(logTag, "startShuffledTrack called!");

        ArrayList<SongMetadata> resultList = getItems();

        SongMetadata item = resultList.get(0);

        String subtext = itemName;
        String imageUrl = libraryManager.getAlbumArtPath(item.getAlbumId());
        String sourceLogoUrl = getCategory().getValue();
        String source = getSourceLabel();
        MediaBrowserSingleton.getInstance().playTracks(resultList, 0, true, getCategory(), false,
                getBroadcastManager(), appConfig.getCurrentZone(), true, subtext, imageUrl, sourceLogoUrl, source);
    }


    private void showNowPlaying() {
        // show the now playing screen
        Intent intent = new Intent();
        // Only the action is set; the intent carries no extras and goes out through the fragment's
        // broadcast manager.
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the playlist dialog from outliving the fragment whose callbacks it
        // calls.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }


    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();

        // The list is reloaded only when the data is stale and an adapter already exists, so a
        // fragment that has not loaded yet is left to its first load.
        if (this.isStale()) {
            if (hasAdapter()) {
                reloadListView();
            }
        }
    }


    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View progressContainer = super.createContentView(context, container, savedInstanceState);

        // Add the shuffle item to the header
        View shuffleItem = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.applyDefaultPadding(shuffleItem);
        // Because the shuffle row is a list header, item clicks arrive one position above the list
        // index; onItemClick3 subtracts one for this.
        getListView().addHeaderView(shuffleItem);

        return progressContainer;
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Shown by the base class when the list has no rows, with a no-songs message.
        TextView emptyText = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        emptyText.setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyText;
    }

    // ------------------------------------------------------------------------
    // Menu
    // ------------------------------------------------------------------------


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add-to-playlist action opens the dialog for every song in the folder; other items go
        // to the base class.
        if (id == R.id.action_add_to_playlist) {
            showAddItemsToPlaylistDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        // Adds the add-to-playlist action that onOptionsItemSelected handles; the base class is
        // not asked to add items.
        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }


    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);

        // State is written only once a dialog has been created. isShowing records whether it is
        // still on screen, so restoreResults rebuilds only a dialog that was visible.
        if (this.dialog != null) {
            outState.putInt(playlistTrackPositionKey, this.trackPosition);
            outState.putBoolean(alertDialogShowingKey, this.dialog.isShowing());
            outState.putSerializable(currentDialogKey, this.dialogType);
            outState.putBoolean(invalidNameKey, this.invalidName);
            outState.putString(currentPlaylistNameKey, this.currentPlaylistName);
        }
    }


    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);

        // Absent keys give 0, false and null, so a bundle without dialog state leaves
        // alertDialogShowing false and nothing is rebuilt.
        this.trackPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean alertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        this.dialogType = (PlaylistDialogs.PlaylistDialogType) savedInstanceState.getSerializable(currentDialogKey);
        this.invalidName = savedInstanceState.getBoolean(invalidNameKey, false);
        this.currentPlaylistName = savedInstanceState.getString(currentPlaylistNameKey);

        ArrayList<SongMetadata> resultList = getItems();

        // a track position of -5 stands for all tracks of the list
        if (alertDialogShowing && resultList.size() > this.trackPosition) {

            switch (this.dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    if (this.trackPosition == -5) {
                        showAddItemsToPlaylistDialog();
                    } else {
                        showAddToPlaylistDialog(this.getActivity(), resultList.get(this.trackPosition));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing saved name becomes empty, so the rebuilt dialog starts with an
                    // empty field.
                    if (this.currentPlaylistName == null) {
                        this.currentPlaylistName = "";
                    }
                    if (this.trackPosition == -5) {
                        this.onCreateNewPlaylist(this.getActivity(), resultList, this.currentPlaylistName);
                    } else {
                        this.onCreateNewPlaylist(this.getActivity(), resultList.get(this.trackPosition), this.currentPlaylistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (this.trackPosition == -5) {
                        this.onNameRejected(this.getActivity(), this.invalidName, resultList);
                    } else {
                        this.onNameRejected(this.getActivity(), this.invalidName, resultList.get(this.trackPosition));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // This dialog type is rebuilt the same way whatever the saved position.
                    this.onAlreadyAddedTracks(this.getActivity());
                    break;
            }
        }
    }


    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem item, ListItem2 listItem, int position) {
        boolean returnValue = false;

        // The row is stored before the action runs, so a save and restore can reopen the playlist
        // dialog for the same song.
        this.trackPosition = position;

        final Activity activity = this.getActivity();

        ArrayList<SongMetadata> resultList = getItems();
        SongMetadata songMetaData = null;

        Context context = null;
        switch (item.getItemId()) {
            // Opens the single-song dialog with the themed context and returns true at once; the
            // queue actions break out and return false.
            case R.id.playlist_add:
                // use position to figure out the song being selected.
                songMetaData = resultList.get(position);
                Logger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + songMetaData);
                showAddToPlaylistDialog(this.getThemedContext(), songMetaData);
                return true;
            // With a current zone the track is played immediately. Without one it is appended to
            // the end of the queue using the application context, and the preset fields are
            // filled.
            case R.id.play_queue_add_last:
                if (position >= 0 && position < resultList.size()) {
                    boolean playingQueue = this.tryPlayFromQueue(position);
                    if (!playingQueue) {
                        songMetaData = resultList.get(position);

                        context = activity.getApplicationContext();
                        MediaBrowserSingleton.getInstance().addMetaDataToLastInQueue(context, songMetaData, appConfig.getCurrentZone());
                        this.prepareQueueItem(position);
                    }
                }
                break;
            // Same as adding last, but the song is placed next in the queue.
            case R.id.play_queue_add_next:
                if (position >= 0 && position < resultList.size()) {
                    boolean playingQueue = this.tryPlayFromQueue(position);
                    if (!playingQueue) {
                        songMetaData = resultList.get(position);

                        context = activity.getApplicationContext();
                        MediaBrowserSingleton.getInstance().addMetaDataToNextInQueue(context, songMetaData, appConfig.getCurrentZone());
                        this.prepareQueueItem(position);
                    }
                }
                break;
        }

        return returnValue;
    }


    // ------------------------------------------------------------------------
    // Playlist - PlaylistDialog Handling
    // ------------------------------------------------------------------------

    private void showAddItemsToPlaylistDialog() {
        Logger.verbose(logTag, "addItemsToPlaylistDialog (folder)");
        // -5 marks the dialog as covering every song, which restoreResults checks to choose the
        // whole-list dialog.
        this.trackPosition = -5;
        this.dialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        final ArrayList<SongMetadata> resultList = getItems();
        this.dialog = PlaylistDialogs.createAddAlbumToPlaylistDialog(getActivity(), resultList, this);
        this.dialog.show();
    }


    @Override
    public void onAlreadyAddedTracks(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTracksClicked (album)");
        // Position is set to -5 for consistency, although restoreResults rebuilds this type
        // without reading it.
        this.trackPosition = -5;
        this.dialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        this.dialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        this.dialog.show();
    }


    @Override
    public void onCreateNewPlaylist(Context context, ArrayList<SongMetadata> trackList, String currentPlaylistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked (album) - currentPlaylistName: " + currentPlaylistName);
        // Storing the name, -5 and the type lets a restore reopen the whole-list create dialog
        // with the same text.
        this.currentPlaylistName = currentPlaylistName;
        this.trackPosition = -5;
        this.dialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
        this.dialog = PlaylistDialogs.createAlbumNewPlaylistDialog(context, trackList, this, currentPlaylistName);
        this.dialog.show();
    }


    @Override
    public void onAlbumNameChanged(String currentPlaylistName) {
        Logger.verbose(logTag, "onCreateNewAlbumPlaylistTextChanged - " + currentPlaylistName);
        // Called as the user types in the whole-list create dialog; saveResults persists this
        // value.
        this.currentPlaylistName = currentPlaylistName;
    }


    @Override
    public void onNameRejected(Context context, boolean isDupe, ArrayList<SongMetadata> allSongs) {
        Logger.verbose(logTag, "onInvalidNameClicked (album)");
        // The previous dialog is dismissed before the rejection dialog replaces it. isDupe goes to
        // PlaylistDialogs and is saved as invalidName for a restore.
        this.trackPosition = -5;

        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        this.dialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        this.invalidName = isDupe;
        this.dialog = PlaylistDialogs.createAlbumNameRejectedDialog(context, isDupe, allSongs, this);
        this.dialog.show();
    }


    /**
     * Called when user initiates playlist addition action.
     */
    public void showAddToPlaylistDialog(Context context, SongMetadata songMetadata) {
        Logger.verbose(logTag, "onAddToPlaylistClicked");
        // trackPosition is not changed here. onMenuItemSelected sets it before calling, and
        // restoreResults calls this with the song at the saved position.
        this.dialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        this.dialog = PlaylistDialogs.createAddToPlaylistDialog(context, songMetadata, this);
        this.dialog.show();
    }


    @Override
    public void onCreateNewPlaylist(Context context, SongMetadata song, String currentPlaylistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        // Single-song counterpart of the whole-list create callback; trackPosition keeps the row
        // set by onMenuItemSelected, so a restore finds the same song.
        this.currentPlaylistName = currentPlaylistName;
        this.dialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
        this.dialog = PlaylistDialogs.createNewPlaylistDialog(context, song, this, currentPlaylistName);
        this.dialog.show();
    }


    @Override
    public void onNameChanged(String currentPlaylistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + currentPlaylistName);
        // Called as the user types in the single-song create dialog; saveResults persists this
        // value.
        this.currentPlaylistName = currentPlaylistName;
    }


    @Override
    public void onNameRejected(Context context, boolean isDupe, SongMetadata songMetadata) {
        Logger.verbose(logTag, "onInvalidNameClicked");

        // Same replacement as the whole-list overload, but trackPosition keeps the row so a
        // restore passes the same song again.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        this.dialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        this.invalidName = isDupe;
        this.dialog = PlaylistDialogs.createSongNameRejectedDialog(context, isDupe, songMetadata, this);
        this.dialog.show();
    }


    @Override
    public void onAlreadyAdded(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTrackClicked");
        // Single-song counterpart of onAlreadyAddedTracks; it leaves trackPosition unchanged.
        this.dialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        this.dialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        this.dialog.show();
    }
}
