/*
 * Shows local-media tracks that match a search query as a list, and lets the user play them, queue
 * them or add them to a playlist. onCreate reads the query from the arguments.
 * createBackgroundTask returns a SearchTrackTask, which searches the LocalMediaLibrary singleton
 * and broadcasts either the success or the failure action. getResultCode reads the success
 * broadcast's "ResultSet" extra into the view model, and buildItems turns those SongMetadata items
 * into list rows. Clicks, popup menu picks and playlist dialogs all index into that same view
 * model list. Dialog type, row and typed name are kept in fields so saveResults and restoreResults
 * can rebuild a dialog that was open.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.PlaylistDialogs;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.TitleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist dialogs call back into this fragment through PlaylistDialogListener. Each callback
 * replaces activeDialog and activeDialogType, so only the most recently shown dialog is tracked.
 */
public class SearchResultFragment extends ItemListFragment
        implements TitleListener, PlaylistDialogs.PlaylistDialogListener {

    private PlayFiController controllerManager;
    private AppSession appContext;
    private PlayerManager playerManager;
    private LocalMediaLibrary mediaBrowserManager;
    private RuntimePermissionsHelper permissionRequester;
    private String searchQuery;
    /**
     * Index into the view model items of the row whose popup menu was last used. It is set before
     * any menu action runs, so saved state points back to the track a dialog concerns.
     */
    private int playlistTrackPosition;
    /**
     * Bundle keys for dialog state. saveResults writes them only while a dialog exists.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameBooleanKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    /**
     * Kind of dialog last shown. restoreResults switches on it to choose which dialog to rebuild.
     */
    private PlaylistDialogs.PlaylistDialogType activeDialogType;
    /**
     * The isTooLong value last passed to onNameRejected, kept so the rejection dialog can be
     * rebuilt with the same message choice.
     */
    private boolean invalidNameFlag;
    /**
     * The dialog currently owned by this fragment, or null. onDestroyView and onNameRejected clear
     * it.
     */
    private AlertDialog activeDialog;
    /**
     * Text typed into the new-playlist dialog, updated on each onNameChanged so it survives a
     * state save.
     */
    private String currentPlaylistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        appContext = AppSession.getInstance();
        controllerManager = PlayFiController.getInstance();
        playerManager = PlayerManager.getInstance();
        mediaBrowserManager = LocalMediaLibrary.getInstance();
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks(this);
        // The helper requests WRITE_EXTERNAL_STORAGE. It is keyed by this class name and built
        // before any saved state is restored into it.
        permissionRequester = new RuntimePermissionsHelper(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallbacks,
                true, "com.solrovia.playfi.mediabrowser.SearchResultFragment");
        if (permissionRequester != null && savedInstanceState != null) {
            permissionRequester.restoreState(savedInstanceState);
        }

        // The query comes only from the fragment arguments here. A saved query replaces it later
        // in restoreResults.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            searchQuery = mBundle.getString("com.solrovia.playfi.mediabrowser_extra_search_query");
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed with the view so its window does not outlive it. The fields
        // describing it stay set for saveResults.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results are reloaded on every resume once an adapter exists, so the play state shown for
        // rows is brought up to date.
        if (hasAdapter()) {
            refresh(true);
        }
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Any broadcast passed here shows a load-failure toast. It uses the application context of
        // the host activity, so getActivity must not be null at this point.
        Toast.makeText(getActivity().getApplicationContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getLogTag() {
        return "MediaSearchResultFragment";
    }

    protected boolean updateSearchQuery(String newQueryHint) {
        // Empty input and a detached fragment are ignored. The length check runs before trimming,
        // so an all-space query passes, becomes "", and the search task then skips searching and
        // reports an empty result. Running tasks are cancelled and the cached items cleared before
        // the reload, so it starts a fresh search. The method returns true in every case.
        if (newQueryHint.length() > 0 && isAdded()) {
            cancelBackgroundTasks();
            searchQuery = newQueryHint.trim();
            ((IntentListViewModel)viewModel).items = null;
            reloadListView();
        }
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.search_result_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.search_result_success";
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new SearchTrackTask();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return IntentListViewModel.class;
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> listItems = new ArrayList<>();

        // Only the items stored by getResultCode are used, and the result argument is ignored.
        // Null entries are skipped, so the row count can be smaller than the item count.
        if (((IntentListViewModel<SongMetadata>) viewModel).items != null) {
            for (SongMetadata metadata : ((IntentListViewModel<SongMetadata>) viewModel).items) {
                if (metadata != null) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    item.setTitle(metadata.getSongName());
                    String artist = metadata.getArtistName();
                    String album = metadata.getAlbumName();
                    // The label joins artist and album. Artist "A" with album "B" gives "A / B".
                    // An empty or null artist with album "B" gives "B". Artist "A" with an empty
                    // or null album gives "A". If both are missing, the label is the album value
                    // itself, which may be null or "".
                    if (artist == null || artist.contentEquals("")) {
                        artist = album;
                    } else if (!(album == null || album.contentEquals(""))) {
                        artist = artist + " / " + album;
                    }
                    item.setLabel(artist);
                    // The row data is the song URI. Click, preview and isPlayingSong compare it
                    // with the URI of the playing song.
                    item.setData(metadata.getSongURI());
                    item.setGravity(R.menu.playlist_add_menu);
                    listItems.add(item);
                }
            }
        }

        return listItems;
    }

    @Override
    protected void saveResults(Bundle outState, String mIdentifier) {
        // The query and the permission helper's state are saved every time. Dialog fields are
        // saved only while a dialog object exists, and its showing flag records whether it was on
        // screen.
        outState.putString("SearchQuery", searchQuery);
        if (getPermissionRequester() != null) {
            getPermissionRequester().saveState(outState);
        }
        if (activeDialog != null) {
            outState.putInt(playlistTrackPositionKey, playlistTrackPosition);
            outState.putBoolean(alertDialogShowingKey, activeDialog.isShowing());
            outState.putSerializable(currentDialogKey, activeDialogType);
            outState.putBoolean(invalidNameBooleanKey, invalidNameFlag);
            outState.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    @Override
    protected void restoreResults(Bundle inState, String mIdentifier) {
        searchQuery = inState.getString("SearchQuery");
        playlistTrackPosition = inState.getInt(playlistTrackPositionKey);
        // Missing keys fall back to false, 0 and null. With no dialog saved, alertDialogShowing is
        // false and nothing is rebuilt.
        boolean alertDialogShowing = inState.getBoolean(alertDialogShowingKey, false);
        activeDialogType = (PlaylistDialogs.PlaylistDialogType) inState.getSerializable(currentDialogKey);
        invalidNameFlag = inState.getBoolean(invalidNameBooleanKey, false);
        currentPlaylistName = inState.getString(currentPlaylistNameKey);

        if (alertDialogShowing) {
            // A dialog is rebuilt only when the saved row index still fits the restored items. For
            // example, position 3 with 2 items skips the rebuild. The items list must already be
            // non-null here.
            if (((IntentListViewModel<SongMetadata>) viewModel).items.size() > playlistTrackPosition) {
                switch (activeDialogType) {
                    case ADD_TO_PLAYLIST_DIALOG:
                        showAddToPlaylistDialog(getActivity(), ((IntentListViewModel<SongMetadata>) viewModel).items.get(playlistTrackPosition));
                        break;
                    case CREATE_NEW_PLAYLIST_DIALOG:
                        // A null saved name becomes "", so the create dialog reopens with an empty
                        // text field.
                        if (currentPlaylistName == null) {
                            currentPlaylistName = "";
                        }
                        onCreateNewPlaylist(getActivity(), ((IntentListViewModel<SongMetadata>) viewModel).items.get(playlistTrackPosition), currentPlaylistName);
                        break;
                    case INVALID_NAME_DIALOG:
                        onNameRejected(getActivity(), invalidNameFlag, ((IntentListViewModel<SongMetadata>) viewModel).items.get(playlistTrackPosition));
                        break;
                    case ALREADY_ADDED_TRACK_DIALOG:
                        onAlreadyAdded(getActivity());
                        break;
                }
            }
        }
    }

    @Override
    protected Object getSavedResult() {
        return ((IntentListViewModel<SongMetadata>) viewModel).items;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Only SongMetadata entries of an ArrayList extra are kept. A null or non-list extra gives
        // an empty list and a count of 0. A list holding two tracks and one null gives 2.
        ArrayList<SongMetadata> list = new ArrayList<>();
        Serializable value = intent.getSerializableExtra("ResultSet");

        if (value instanceof ArrayList<?>) {
            for (int i = 0; i < ((List<?>)value).size(); i++) {
                Object mValue = ((List<?>)value).get(i);
                if (mValue instanceof SongMetadata) {
                    list.add((SongMetadata) mValue);
                }
            }
        }

        ((IntentListViewModel<SongMetadata>) viewModel).items = list;
        Logger.debug(logTag,"onLoadSuccess Size [" + ((IntentListViewModel<SongMetadata>) viewModel).items.size()+"]");

        // The returned count is the number of tracks now stored in the view model.
        return list.size();
    }

    @Override
    protected int getDefaultLimit() {
        // Zero, because searches are not paged (see createBackgroundTask).
        return 0;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, final View view, final int position, long id, ListItem2 listItem) {
        // Order matters: storage permission first, then Wi-Fi, then play state. A failed check
        // returns without playing anything. The Wi-Fi case also shows a toast.
        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }
        if (!controllerManager.isWifiConnected()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clicking the track that is already playing or paused in the current zone opens the
        // now-playing screen instead of restarting playback.
        if (isPlayingSong((String) listItem.getData())) {
            openNowPlaying();
        } else {
            playTrackAt(position);
        }
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // Returns true for the row whose URI matches the playing track, by the same rule as the
        // click path.
        return isPlayingSong((String) listItem.getData());
    }

    @SuppressLint("MissingPermission")
    private void prepareQueueItem(int position) {
        // Fills the MediaBrowserSingleton presets after a track is queued. It has no bounds check
        // of its own, so callers must check position first.
        SongMetadata data = ((IntentListViewModel<SongMetadata>) viewModel).items.get(position);
        MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
        singleton.setPresetTitle(searchQuery);
        singleton.setPresetSubtitle((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                ? "file://" + mediaBrowserManager.getAlbumArtPath(data.getAlbumId())
                : mediaBrowserManager.getAlbumArtPath(data.getAlbumId()));
        singleton.setPresetImageUrl(getSearchType().getValue());
        singleton.setPresetSource(searchQuery);
    }

    private boolean tryPlayTrackAt(int trackPosition) {
        // Play a new track instead of adding to queue
        MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
        // The zone checked here is the singleton's current zone, while playTrackAt passes the
        // session's current zone.
        if (singleton.getCurrentZone() != null) {
            playTrackAt(trackPosition);
            return true;
        }
        return false;
    }

    private void playTrackAt(int position) {
        ArrayList<SongMetadata> list = ((IntentListViewModel<SongMetadata>) viewModel).items;
        // An out-of-range position is only logged. The whole result list and the start index are
        // handed to playTracks, so playback covers the full set of search results.
        if (position >= 0 && position < list.size()) {
            SongMetadata data = list.get(position);
            final MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
            final String title = searchQuery;
            final String subtitle = mediaBrowserManager.getAlbumArtPath(data.getAlbumId());
            final String imageUrl = getSearchType().getValue();
            final String source = searchQuery;
            singleton.playTracks(list, position, false, getSearchType(),
                    false, getBroadcastManager(),
                    appContext.getCurrentZone(), true,
                    title, subtitle, imageUrl, source);

        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }
    }

    // true when the player reports an error for the track's file
    @Override
    protected boolean onItemLongClick(ListItem2 listItem, int position) {
        SongMetadata data = ((IntentListViewModel<SongMetadata>) viewModel).items.get(position);
        String trackUri = data.getSongURI();
        FileCheckError error = playerManager.validateUrl(trackUri, AppSession.getInstance()
                .getCurrentZone());
        // Any result other than NO_ERROR, including null, gives true.
        return !(error == FileCheckError.NO_ERROR);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The root of this layout is a TextView, so the inflated view is cast directly to set its
        // text.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_Search_Results);
        return view;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "position clicked: " + position);
        // The position is stored for every menu item, even ones that are not handled, before the
        // switch.
        playlistTrackPosition = position;
        Activity activity = getActivity();
        switch (item.getItemId()) {
            // The playlist path has no bounds check on position, unlike the queue cases below.
            case R.id.playlist_add:
                SongMetadata metadata = ((IntentListViewModel<SongMetadata>) viewModel).items.get(position);
                Logger.info(logTag, "createAddToPlaylistMenu - playlist_add clicked for " + metadata);
                showAddToPlaylistDialog(getThemedContext(), metadata);
                return true;
            case R.id.play_queue_add_last:
                if (position >= 0 && position < ((IntentListViewModel<SongMetadata>) viewModel).items.size()) {
                    // If the singleton has a current zone, the track is played right away. Only
                    // without a zone is it added to the queue and the presets filled.
                    if (!tryPlayTrackAt(position)) {
                        SongMetadata metaData = ((IntentListViewModel<SongMetadata>) viewModel).items.get(position);
                        MediaBrowserSingleton.getInstance().addMetaDataToLastInQueue(activity.getApplicationContext(),
                                metaData, appContext.getCurrentZone());
                        prepareQueueItem(position);
                    }
                }
                break;
            case R.id.play_queue_add_next:
                if (position >= 0 && position < ((IntentListViewModel<SongMetadata>) viewModel).items.size()) {
                    if (!tryPlayTrackAt(position)) {
                        SongMetadata metaData = ((IntentListViewModel<SongMetadata>) viewModel).items.get(position);
                        MediaBrowserSingleton.getInstance().addMetaDataToNextInQueue(activity.getApplicationContext(),
                                metaData, appContext.getCurrentZone());
                        prepareQueueItem(position);
                    }
                }
                break;

        }
        // The queue cases fall through to here and return false. Only the playlist add returns
        // true.
        return false;
    }

    public void showAddToPlaylistDialog(Context context, SongMetadata metadata) {
        Logger.verbose(logTag, "onAddToPlaylistClicked");
        // Type and dialog are recorded before show, so a state save at any point after this
        // captures the dialog.
        activeDialogType = PlaylistDialogs.PlaylistDialogType.ADD_TO_PLAYLIST_DIALOG;
        activeDialog = PlaylistDialogs.createAddToPlaylistDialog(context, metadata, this);
        activeDialog.show();
    }


    @Override
    public void onCreateNewPlaylist(Context context, SongMetadata metadata, String newPlaylistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + newPlaylistName);
        // The starting name is also stored, so a save made before any text change still restores
        // it.
        currentPlaylistName = newPlaylistName;
        activeDialogType = PlaylistDialogs.PlaylistDialogType.CREATE_NEW_PLAYLIST_DIALOG;
        activeDialog = PlaylistDialogs.createNewPlaylistDialog(context, metadata, this, newPlaylistName);
        activeDialog.show();
    }

    @Override
    public void onNameChanged(String playlistName) {
        Logger.verbose(logTag, "onCreateNewPlaylistTextChanged - " + playlistName);
        currentPlaylistName = playlistName;
    }

    @Override
    public void onNameRejected(Context context, boolean isTooLong, SongMetadata metadata) {
        Logger.verbose(logTag, "onInvalidNameClicked");
        // Only this callback dismisses the previous dialog before building its own. The others
        // replace the reference without dismissing.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        activeDialogType = PlaylistDialogs.PlaylistDialogType.INVALID_NAME_DIALOG;
        // Stored so restoreResults can pass the same flag when it rebuilds this dialog.
        invalidNameFlag = isTooLong;
        activeDialog = PlaylistDialogs.createSongNameRejectedDialog(context, isTooLong, metadata, this);
        activeDialog.show();
    }


    @Override
    public void onAlreadyAdded(Context context) {
        Logger.verbose(logTag, "onAlreadyAddedTrackClicked");
        // This dialog gets no listener and no track, so restoring it needs only an activity.
        activeDialogType = PlaylistDialogs.PlaylistDialogType.ALREADY_ADDED_TRACK_DIALOG;
        activeDialog = PlaylistDialogs.buildAlreadyAddedDialog(context);
        activeDialog.show();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    /**
     * Title changes are ignored.
     */
    @Override
    public void onTitleChanged(String title) {
    }

    protected MediaCategory getSearchType() {
        return MediaCategory.SEARCH;
    }

    protected RuntimePermissionsHelper getPermissionRequester() {
        return permissionRequester;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the helper after the superclass, so the helper can act on the
        // grant or denial.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * BackgroundTask used to query a search list of tracks
     */
    private class SearchTrackTask extends PriorityTask<Void, Void, Boolean> {

        /**
         * Null until a search runs. It stays null for an empty query, and that null is then sent
         * as the "ResultSet" extra.
         */
        private ArrayList<SongMetadata> foundTracks;

        @Override
        protected Boolean doInBackground(final Void... voids) {
            // The query is read once into a local, so a change from updateSearchQuery during the
            // search does not alter the term being searched.
            final String search = searchQuery;
            // The search is refused only when permissions are missing and checkPermission also
            // fails. That false result leads to the failure broadcast.
            if (!getPermissionRequester().hasAllPermissions() && !getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
                return false;
            }
            // A null or empty query skips the search but still reports success. getResultCode then
            // turns the null list into zero items.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(search)) {
                Logger.verbose(logTag, "About to searchForTracks: \"" + search + "\"");
                foundTracks = (ArrayList<SongMetadata>) mediaBrowserManager.searchTracks(search);
            }
            // Success here means only that permission was present, not that any tracks were found.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The success broadcast carries the tracks under "ResultSet", which getResultCode
            // reads. The failure broadcast carries no extras.
            if (success == Boolean.TRUE) {
                Intent returnIntent = new Intent();
                returnIntent.setAction(SearchResultFragment.this.getSecondActionName());
                returnIntent.putExtra("ResultSet", foundTracks);
                // The whole result arrives at once, so it is always flagged as the last page.
                returnIntent.putExtra("NoMoreData", true);
                SearchResultFragment.this.getBroadcastManager().sendBroadcast(returnIntent);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.setAction(SearchResultFragment.this.getFirstActionName());
                SearchResultFragment.this.getBroadcastManager().sendBroadcast(returnIntent);
            }
        }
    }

    /**
     * Checks if a track is already playing at {@code songPath} uri for the current category
     * of the media library.
     */
    private boolean isPlayingSong(String songPath) {
        // All conditions must hold: the current zone is playing or paused, its source is local
        // media, the playing song's URI matches songPath ignoring case, and the library's current
        // category equals getSearchType.
        MediaCategory searchType = mediaBrowserManager.getCategory();
        ZoneId currentZone = appContext.getCurrentZone();
        if ((playerManager.isPlaying(currentZone) || playerManager.isPaused(currentZone)) &&
                playerManager.getSourceKind(currentZone) == MediaSourceType.LOCAL_MEDIA) {
            SongMetadata metaData = playerManager.getPlayableSong(currentZone);
            if (metaData != null) {
                // The URI comparison comes first. For the category comparison to pass, the
                // library's category must be SEARCH.
                if (metaData.getSongURI().equalsIgnoreCase(songPath)
                        && getSearchType() == searchType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Open to the now playing screen.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        // The now-playing screen is requested by a broadcast on the fragment's broadcast manager,
        // not opened directly.
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
}
