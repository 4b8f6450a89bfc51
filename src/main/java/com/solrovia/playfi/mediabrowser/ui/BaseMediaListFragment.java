/*
 * Shows songs from the local media library in a fast-scrolling list that loads in pages. Tapping a
 * row plays it, and a popup menu on each row can queue the song or add it to a playlist. The base
 * class runs the loading task: getTaskParams and getTaskInput describe the request, getResultCode
 * merges each returned page into the items, and onComplete asks for the next page from offset
 * until noMoreData is set. The type of the open playlist dialog, its track position, the typed
 * name and the validator flag are kept in fields, so saveResults and restoreResults can rebuild
 * the same dialog. Subclasses decide whether rows show album art and whether a shuffle header
 * takes list position 0.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.PlaylistDialogs;
import com.solrovia.playfi.mediabrowser.callbacks.PlayTrackCallback;
import com.solrovia.playfi.localmedia.LibraryListener;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaListFragment extends IndexedAdapterFragment implements PlaylistDialogs.PlaylistDialogListener,
        PlayTrackCallback, LibraryListener, AsyncTaskExecutorService.TaskCallback {

    /**
     * Bundle keys for the playlist dialog state. saveResults writes them only when a dialog has
     * been created, and restoreResults reads them back.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /**
     * Index into getItems() of the row whose popup menu was used last; the dialog rebuilt on
     * restore uses the song at this index.
     */
    private int trackPosition;
    /**
     * Most recent playlist dialog; each show method replaces it, and onDestroy dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Type of the dialog held in dialog; restoreResults switches on it to choose which dialog to
     * rebuild.
     */
    private PlaylistDialogs.PlaylistDialogType currentDialog;
    /**
     * isSimpleValidator flag from the last onNameRejected, kept so the rejected-name dialog can be
     * rebuilt the same way.
     */
    private boolean invalidName;
    /**
     * Text typed into the new-playlist dialog so far; onNameChanged keeps it current.
     */
    private String currentPlaylistName;
    private PopupMenu actionPopup;
    /**
     * When true, the next visible onResume or setMenuVisibility(true) reloads the list instead of
     * refreshing it, then clears the flag.
     */
    private boolean pendingReload;

    /**
     * Last value given to setMenuVisibility; it gates loading in onResume, isReceiverActive, and
     * the ListState task parameters.
     */
    protected boolean menuVisible;

    public BaseMediaListFragment() {
    }

    /**
     * Decides the row layout and whether buildItems stores an album art URI as the row tag.
     */
    protected abstract boolean hasAlbumArt();
    /**
     * When true, createContentView adds a shuffle header and onItemClick3 shifts every click
     * position down by one.
     */
    protected abstract boolean hasShuffleHeader();

//********************************************************************************************************************//
//-- Loader Interface
//********************************************************************************************************************//

    @Override
    protected boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size; onComplete passes it to executeTask for each further page.
        return 50;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        // Results of the loading task come back to the TaskCallback methods further down
        // (onResultSet, onResult, onTaskCanceled, onComplete).
        return this;
    }

//********************************************************************************************************************//
//-- Lifecycle
//********************************************************************************************************************//

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // The popup and dialog are dismissed so they do not outlive the fragment's window.
        super.onDestroy();

        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while this page is visible. setMenuVisibility runs the same check, so the
        // load happens on whichever of the two comes last. A stale list or pending reload is
        // reloaded; otherwise refresh(true) runs.
        if (menuVisible && hasAdapter()) {
            if (isStale() || pendingReload) {
                pendingReload = false;
                reloadListView();
            } else {
                refresh(true);
            }
        }
    }

    @Override
    protected void saveResults(Bundle bundle, String cacheKey) {
        super.saveResults(bundle, cacheKey);

        // dialog stays set after it is created, so isShowing records whether it is really on
        // screen or only held.
        if (dialog != null) {
            bundle.putInt(playlistTrackPositionKey, trackPosition);

            bundle.putBoolean(alertDialogShowingKey, dialog.isShowing());
            bundle.putSerializable(currentDialogKey, currentDialog);
            bundle.putBoolean(invalidNameKey, invalidName);
            bundle.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    @Override
    protected void restoreResults(Bundle bundle, String cacheKey) {
        super.restoreResults(bundle, cacheKey);

        // getInt returns 0 and getBoolean returns false when the keys are missing, so a bundle
        // saved without a dialog leads to no dialog being reopened.
        trackPosition = bundle.getInt(playlistTrackPositionKey);
        boolean alertDialogShowing = bundle.getBoolean(alertDialogShowingKey, false);
        currentDialog = (PlaylistDialogs.PlaylistDialogType) bundle.getSerializable(currentDialogKey);
        invalidName = bundle.getBoolean(invalidNameKey, false);
        currentPlaylistName = bundle.getString(currentPlaylistNameKey);

        ArrayList<SongMetadata> mdata = getItems();
        // Re-open the playlist dialog that was showing before the state was saved
        if (alertDialogShowing && mdata.size() > trackPosition) {
            switch (currentDialog) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), mdata.get(trackPosition));
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing saved name becomes an empty string, so the rebuilt dialog opens
                    // with an empty field.
                    if (currentPlaylistName == null) {
                        currentPlaylistName = "";
                    }
                    onCreateNewPlaylist(getActivity(), mdata.get(trackPosition), currentPlaylistName);
                    break;
                case INVALID_NAME_DIALOG:
                    onNameRejected(getActivity(), invalidName, mdata.get(trackPosition));
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAdded(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

//********************************************************************************************************************//
//-- View
//********************************************************************************************************************//

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // super builds the list view first, so getListView() exists when the header is added.
        View contentView = super.createContentView(context, container, savedInstanceState);

        // The header becomes list position 0, which onItemClick3 treats as the shuffle action.
        if (hasShuffleHeader()) {
            View shuffleHeader = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            AppSession.applyDefaultPadding(shuffleHeader);
            getListView().addHeaderView(shuffleHeader);
        }

        return contentView;
    }

//********************************************************************************************************************//
//-- Media Library
//********************************************************************************************************************//
    private boolean isCurrentlyPlaying(final String songURI) {
        // True only when the current zone is playing or paused from local media, the now-playing
        // song's URI matches songURI (ignoring case), and this fragment's category equals the
        // library manager's current category. The same song under another category tab therefore
        // is not marked.
        MediaCategory currentCategory = libraryManager.getCategory();
        ZoneId zone = appConfig.getCurrentZone();
        boolean isCurrentMediaItem = false;

        if ((player.isPaused(zone) || player.isPlaying(zone)) && player.getSourceKind(zone) == MediaSourceType.LOCAL_MEDIA) {
            SongMetadata nowPlayingSong = player.getPlayableSong(zone);
            if (nowPlayingSong != null && nowPlayingSong.getSongURI().equalsIgnoreCase(songURI)) {
                if (getMediaAdapter() == currentCategory) {
                    isCurrentMediaItem = true;
                }
            }
        }
        return isCurrentMediaItem;
    }

//********************************************************************************************************************//
//-- UI Events
//********************************************************************************************************************//
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Keeps the flag even before player and appConfig exist, but loads only once both are set
        // and the page is visible.
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);

        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;

        if (player != null && appConfig != null && this.menuVisible) {
            if (hasAdapter()) {
                if (isStale() || pendingReload) {
                    pendingReload = false;
                    reloadListView();
                } else {
                    refresh(true);
                }
            }
        }
    }

    @Override
    public void onNameChanged(String playlistName) {
        // Stores the live text so a restore can reopen the new-playlist dialog with what the user
        // had typed.
        Logger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
        currentPlaylistName = playlistName;
    }

    @Override
    public void onLibraryChanged() {
        refresh(true);
    }

    /**
     * Plays the whole list from index 0 with the shuffle argument true. The other arguments are
     * built the same way as in playTrack, and an empty or null list is only logged.
     */
    private void startShuffledTrack() {
        Logger.verbose(logTag, "startShuffledTrack called!");

        ArrayList<SongMetadata> mdata = getItems();

        if (mdata != null && !mdata.isEmpty()) {
            SongMetadata metadata = mdata.get(0);
            // The preset title is Podcasts for the PODCASTS category and Songs for any other.
            String title = getString(getMediaAdapter() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs);
            String subtitle = metadata.getAlbumArtURI();
            String imageUrl = getMediaAdapter().getValue();
            MediaBrowserSingleton.getInstance().playTracks(mdata, 0, true, getMediaAdapter(),
                    false, getBroadcastManager(), appConfig.getCurrentZone(),
                    this, true, title, subtitle, imageUrl, "0");
        } else {
            Logger.debug(logTag, "Invalid metadata");
        }
    }

    /**
     * Broadcasts a request to show the now playing screen.
     */
    private void showNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");

        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Puts the presets that playTrack would pass to playTracks (title, album art subtitle,
     * category image value, source "0") straight onto the singleton; both callers run it only
     * after queueing a track. Callers check the position bounds.
     */
    private void setTrackPlaybackInfo(int listItemPosition) {
        SongMetadata metadata = getItems().get(listItemPosition);

        MediaBrowserSingleton mediaBrowser = MediaBrowserSingleton.getInstance();
        mediaBrowser.setPresetTitle(getString(getMediaAdapter() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs));
        String albumArtUri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" + metadata.getAlbumArtURI(): metadata.getAlbumArtURI();
        mediaBrowser.setPresetSubtitle(albumArtUri);
        mediaBrowser.setPresetImageUrl(getMediaAdapter().getValue());
        mediaBrowser.setPresetSource("0");
    }

    /**
     * Plays at once when the media browser has a current zone; otherwise it returns false so the
     * caller queues the track instead.
     */
    private boolean tryPlayTrack(int listPosition) {
        if (MediaBrowserSingleton.getInstance().getCurrentZone() != null) {
            playTrack(listPosition);
            return true;
        }
        return false;
    }

    /**
     * @param listItemPosition : This is the item which is clicked. Matches with object's position in the metadata.
     */
    private void playTrack(int listItemPosition) {
        ArrayList<SongMetadata> mdata = getItems();
        // Positions outside the item list are logged and ignored.
        if (listItemPosition >= 0 && listItemPosition < mdata.size()) {
            SongMetadata metadata = mdata.get(listItemPosition);
            String name = getString(getMediaAdapter() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs);
            String albumArtURI = metadata.getAlbumArtURI();
            String imageUrl = getMediaAdapter().getValue();
            MediaBrowserSingleton.getInstance().playTracks(mdata, listItemPosition, false, getMediaAdapter(),
                    false, getBroadcastManager(), appConfig.getCurrentZone(),
                    this, true, name, albumArtURI, imageUrl, "0");
        } else {
            Logger.debug(logTag, " Invalid item position " + listItemPosition);
        }
    }

//********************************************************************************************************************//
//-- List Item View Helper
//********************************************************************************************************************//
    @Override
    protected List<ListItem2> buildItems(Object parseResults) {
        // Builds one row per non-null song; null entries get no row.
        List<ListItem2> listItems = new ArrayList<>();

        if (parseResults != null) {
            ArrayList<SongMetadata> songs = (ArrayList<SongMetadata>) parseResults;

            ListItem2 item;
            for (SongMetadata song : songs) {
                if (song != null) {
                    if (hasAlbumArt()) {
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    } else {
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    }
                    item.setTitle(song.getSongName());
                    item.setLabel(song.getArtistName());
                    // The song URI is stored as row data; onItemPreview and onItemClick3 read it
                    // back to compare with the song now playing.
                    item.setData(song.getSongURI());

                    if (hasAlbumArt()) {
                        String albumArtUri = song.getAlbumArtURI();
                        albumArtUri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" + albumArtUri : albumArtUri;
                        item.setTag(albumArtUri);
                        Logger.debug(logTag, "Image Url : " + song.getAlbumArtURI());
                    }

                    item.setGravity(R.menu.playlist_add_menu);

                    listItems.add(item);
                }
            }
        }
        return listItems;
    }

    /**
     * Snapshot passed as task parameters. Note that loadComplete receives isStale(), as
     * getTaskParams shows.
     */
    public class ListState {
        public final RuntimePermissionsHelper adapter;
        public final boolean loadComplete;
        public final boolean menuVisible;
        public final String contentKey;

        ListState(RuntimePermissionsHelper adapter, boolean loadComplete, boolean menuVisible, String contentKey) {
            this.adapter = adapter;
            this.loadComplete = loadComplete;
            this.menuVisible = menuVisible;
            this.contentKey = contentKey;
        }
    }

    @Override
    protected Object getTaskParams() {
        return new ListState(getPermissionHelper(), isStale(), menuVisible, getCacheKey());
    }

    @Override
    protected Object getTaskInput() {
        // The library manager is the object the loading task reads from.
        return libraryManager;
    }

    @Override
    protected boolean isReceiverActive() {
        // Results are delivered only while this page is visible.
        return menuVisible;
    }

    @Override
    public int onResultSet(String cacheKey, Object baseResult, Intent resultIntent, boolean allResultsRetrieved) {
        Logger.info(getLogTag(), "onResultSet - noMoreData: " + allResultsRetrieved);
        if(allResultsRetrieved) {
            libraryManager.setListener((LibraryListener) null);
        }

        if(baseResult instanceof ArrayList) {
            ArrayList<SongMetadata> data = (ArrayList<SongMetadata>) baseResult;
            for(SongMetadata metadata : data) {
                libraryManager.enqueueSong(metadata, appConfig.getCurrentZone(), false);
            }

            if(allResultsRetrieved && libraryManager.isShuffle()) {
                libraryManager.setShuffleAndRepeat(true, false);
            }

            return data.size();
        }

        return 0;
    }

    @Override
    public boolean onResult(String cacheKey, Intent resultIntent) {
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        libraryManager.setListener((LibraryListener) null);
        return false;
    }

    @Override
    public void onTaskCanceled(String cacheKey) {
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
        libraryManager.setListener((LibraryListener) null);
    }

    @Override
    protected int getResultCode(Intent resultIntent) {
        ArrayList<SongMetadata> resultSet = (ArrayList<SongMetadata>) resultIntent.getSerializableExtra("ResultSet");

        if(hasItems()) {
            appendItems(resultSet);
        } else {
            setItems(resultSet);
        }

        ArrayList<SongMetadata> metadata = getItems();
        Logger.debug(logTag, "onLoadSuccess Size [" + metadata.size() + "]");
        return resultSet.size();
    }

    @Override
    public void onComplete() {
        if(!noMoreData) {
            executeTask(offset, getDefaultLimit());
            libraryManager.setListener(this);
        }
    }

//********************************************************************************************************************//
//-- Add To Playlist
//********************************************************************************************************************//
    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // Highlights the row whose URI is the song now playing in this category.
        return isCurrentlyPlaying((String) listItem.getData());
    }

    @Override
    protected boolean onItemLongClick(ListItem2 listItem, int position) {
        // Returns true when player.validateUrl reports anything other than NO_ERROR for this track's
        // URI.
        ArrayList<SongMetadata> mdata = getItems();
        SongMetadata metadata = mdata.get(position);
        String uriPath = metadata.getSongURI();
        FileCheckError error = player.validateUrl(uriPath, AppSession.getInstance().getCurrentZone());

        if (error != FileCheckError.NO_ERROR) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, final MenuItem item, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "position clicked: " + position);
        trackPosition = position;

        final Activity activity = getActivity();

        ArrayList<SongMetadata> mdata = getItems();

        switch (item.getItemId()) {
            case R.id.play_queue_add_last:
                if (position >= 0 && position < mdata.size()) {
                    boolean triedPlayTrack = tryPlayTrack(position);
                    if (!triedPlayTrack) {
                        SongMetadata metadata = mdata.get(position);
                        MediaBrowserSingleton mb = MediaBrowserSingleton.getInstance();
                        mb.addMetaDataToLastInQueue(activity.getApplicationContext(), metadata, appConfig.getCurrentZone());
                        setTrackPlaybackInfo(position);

                    }
                }
                return false;
            case R.id.play_queue_add_next:
                if (position >= 0 && position < mdata.size()) {
                    boolean triedPlayTrack = tryPlayTrack(position);
                    if (!triedPlayTrack) {
                        SongMetadata metadata = mdata.get(position);
                        MediaBrowserSingleton mb = MediaBrowserSingleton.getInstance();
                        mb.addMetaDataToNextInQueue(activity.getApplicationContext(), metadata, appConfig.getCurrentZone());
                        setTrackPlaybackInfo(position);
                    }
                }
                return false;
            case R.id.playlist_add:
                SongMetadata metadata = mdata.get(position);
                Logger.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + metadata);
                // The dialog is built on the themed context, not the activity.
                showAddToPlaylistDialog(getThemedContext(), metadata);
                return true;
        }

        return false;
    }

    /**
     * Sets currentDialog before creating the dialog, so saveResults records the right type.
     */
    public void showAddToPlaylistDialog(Context context, SongMetadata metadata) {
        Logger.verbose(logTag, "onAddToPlaylistClicked");

        currentDialog = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createAddToPlaylistDialog(context, metadata, this);
        dialog.show();
    }

    @Override
    public void onCreateNewPlaylist(Context context, SongMetadata metadata, String playlistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + playlistName);
        currentPlaylistName = playlistName;
        currentDialog = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialogs.createNewPlaylistDialog(context, metadata, this, playlistName);
        dialog.show();

    }

    @Override
    public void onNameRejected(Context context, boolean isSimpleValidator, final SongMetadata metadata) {
        Logger.verbose(logTag, "onInvalidNameClicked");
        // This dialog dismisses the previous one before opening.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        currentDialog = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        invalidName = isSimpleValidator;
        dialog = PlaylistDialogs.createSongNameRejectedDialog(context, isSimpleValidator, metadata, this);
        dialog.show();
    }

    @Override
    public void onAlreadyAdded(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTrackClicked");
        // This dialog needs no song or name, so restoreResults rebuilds it from the type alone.
        currentDialog = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        dialog.show();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Click order: check the local media permission, then Wi-Fi, then the header. With a
        // shuffle header, position 0 starts shuffle and other positions drop by one, so list
        // position 3 plays item 2. A song already playing opens now playing instead of restarting.
        if(!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if(!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        if(hasShuffleHeader()) {
            if(position == 0) {
                startShuffledTrack();
                return;
            } else {
                position--;
            }
        }

        if(isCurrentlyPlaying((String) listItem.getData())) {
            showNowPlaying();
        } else {
            playTrack(position);
        }
    }

}
