/*
 * Shows the songs of one playlist below a shuffle header row, plays tracks on the current zone,
 * and lets the user remove tracks or rename or delete the playlist through alert dialogs. The
 * playlist and category come from the fragment arguments in onAttach. loadItems fills the playlist
 * through the library manager, and buildItems turns the loaded songs into rows that each carry the
 * song URI. Clicks pass a permission check and a Wi-Fi check, then start shuffled play, open Now
 * Playing by broadcast, or play from a chosen position through MediaBrowserSingleton. A single
 * dialog is held in the dialog field, and its type, the selected track position and the
 * invalid-name flag are saved and restored so an open dialog can be rebuilt.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.AbsMediaBrowserLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class SongsOfAPlaylistFragment extends AbsMediaBrowserLoaderFragment {

    /**
     * Package-private so helper listeners in this package can reach it. It is set in onAttach and
     * filled with songs by loadItems, and most methods here read it without a null check.
     */
    Playlist2 playlist;

    /**
     * Set from the arguments in onAttach and returned by getCategory. isNowPlaying compares it
     * with the library manager's current category.
     */
    private MediaCategory category;

    /**
     * Row index of the song last chosen from a row popup menu. It is saved with the dialog state
     * so a remove-track dialog can be rebuilt for the same song.
     */
    private int trackPosition;
    /**
     * Bundle keys for the dialog state that saveResults writes and restoreResults reads back.
     */
    private final String trackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    /**
     * The alert dialog this fragment currently owns. Each show method overwrites it, and onPause
     * and onDestroyView dismiss it and clear it.
     */
    private AlertDialog dialog;
    /**
     * Records which dialog was last built, so restoreResults knows which show method to call
     * again.
     */
    private DialogType dialogType;
    /**
     * True when the last invalid-name dialog was for a name already in use rather than an invalid
     * one. It is passed back to showInvalidNameDialog on restore.
     */
    private boolean invalidName;

    /**
     * Kinds of dialog this screen can show. An enum constant is Serializable by default, which
     * lets it go into the state bundle.
     */
    enum DialogType {
        RENAME_DIALOG,
        REMOVE_PLAYLIST_DIALOG,
        REMOVE_TRACK_DIALOG,
        INVALID_DIALOG;
    }

    // ******************************************************************************************
    // Utility
    // ******************************************************************************************
    private boolean isNowPlaying(String uri) {
        // check if this is the current song being played


        MediaCategory playingCategory = libraryManager.getCategory();
        ZoneId zone = appConfig.getCurrentZone();
        boolean isPreset = false;

        // A track counts as now playing only when all of these hold: the current zone is playing
        // or paused, the source is local media, the URI matches ignoring case, the genre id equals
        // this playlist's id as text, and this screen's category equals the library's current
        // category.
        if (player.isPlaying(zone) || player.isPaused(zone)) {
            if (player.getSourceKind(zone) == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata songInfo = player.getPlayableSong(zone);
                if (songInfo != null) {
                    // Builds the id as a string so it can be compared with the genre id, where the
                    // playing track keeps its playlist id. A playlist id of 42 gives "42".
                    String playlistId = "";
                    playlistId += playlist.getId();

                    String currentGenreId = songInfo.getGenreId();
                    String currentUri = songInfo.getSongURI();
                    if (currentUri.equalsIgnoreCase(uri)) {
                        if (playlistId.equals(currentGenreId) && getCategory() == playingCategory) {
                            isPreset = true;
                        }
                    }
                }
            }
        }

        return isPreset;
    }

    // ******************************************************************************************
    // Dialog logic
    // ******************************************************************************************
    void removeFromPlaylist3(int index) {

        // Returns without removing anything when the local media permission check fails.
        if(!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }
        // remove track at index from current playlist
        SongMetadata songInfo = getItems().get(index);

        // index comes straight from the position stored in RemoveTrackClickListener and indexes
        // getItems() directly, so it must lie within the loaded list.
        Logger.warn(logTag, "removeFromPlaylist( " + index + " ): " + songInfo.getSongName());
        // Removes the song through the library manager, then reloads the list from the library so
        // the removed row disappears.
        libraryManager.removeSongFromPlaylist(playlist, songInfo);
        reloadListView();
    }

    // display dialog for remove item from playlist options
    private void showRemoveTrackDialog(final int position) {
        // The type is recorded before the dialog is shown so saveResults can store it.
        dialogType = DialogType.REMOVE_TRACK_DIALOG;
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // SearchKeyListener consumes only a first search-key press (repeat count zero). Every
        // other key takes its normal path.
        builder.setOnKeyListener(new SearchKeyListener(this));
        builder.setTitle(getResources().getText(R.string.Delete_Track) + "?");
        // The listener keeps position and calls removeFromPlaylist3 with it on OK. Cancel just
        // closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new RemoveTrackClickListener(this, position));
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    private void playFromPosition(int position) {
        ArrayList<SongMetadata> items = getItems();
        // Positions outside the list are only logged. For a list of 5 songs, the valid positions
        // are 0 through 4.
        if (position >= 0 && position < items.size()) {
            // The album art path is taken from the first song of the list, not from the song at
            // position.
            SongMetadata metaData = items.get(0);
            String playlistName = playlist.getName();
            String uri = libraryManager.getAlbumArtPath(metaData.getAlbumId());
            String category = getCategory().getValue();
            String playlistId = Long.toString(playlist.getId());

            // Hands the whole song list to MediaBrowserSingleton with the chosen start index and
            // shuffle off, along with the playlist name, art path, category value and playlist id
            // as decimal text.
            MediaBrowserSingleton.getInstance().playTracks(items, position, false,
                    getCategory(), false, getBroadcastManager(), appConfig.getCurrentZone(), true, playlistName, uri, category, playlistId);
        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }

    }

    final void showInvalidNameDialog(boolean inuse) {
        // Dismisses whatever dialog is open first, so only one is on screen at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_DIALOG;
        // Stored so restoreResults can rebuild the dialog with the same message.
        invalidName = inuse;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogKeyListener(this));
        builder.setTitle(R.string.Playlist_Name);
        // true selects the name-in-use message and false selects the invalid-name message.
        if (inuse) {
            builder.setMessage(R.string.Playlist_name_inuse);
        } else {
            builder.setMessage(R.string.Playlist_name_invalid);
        }
        builder.setNeutralButton(android.R.string.ok, new AddToPlaylistClickListener(this));
        dialog = builder.create();
        dialog.show();
    }

    // display dialog for remove playlist options
    private void showRemovePlaylistDialog() {
        dialogType = DialogType.REMOVE_PLAYLIST_DIALOG;
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setOnKeyListener(new MenuKeyBlockListener(this));
        builder.setTitle(getResources().getString(R.string.Delete) + " " + playlist.getName() + "?");
        // On OK, the deletion is handed to DeletePlaylistClickListener together with the activity
        // captured when the dialog was built.
        builder.setPositiveButton(android.R.string.ok, new DeletePlaylistClickListener(this, activity));
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    final void showRenameDialog() {
        dialogType = DialogType.RENAME_DIALOG;
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setOnKeyListener(new MenuKeyListener(this));
        builder.setTitle(R.string.Playlist_Name);
        // The text field is built in code. A dialog rebuilt after restore therefore starts empty
        // and shows the current name only as a hint.
        EditText editText = new EditText(activity);
        editText.setPadding(20, 20, 20, 20);
        editText.setSingleLine();
        editText.setHint(playlist.getName());
        // Input is limited by the shared name filters from AppSession.
        editText.setFilters(AppSession.getInstance().getNameFilters());
        editText.setOnFocusChangeListener(new EditTextFocusListener(this, editText, activity));
        editText.requestFocus();
        builder.setView(editText);
        // RenamePlaylistClickListener reads the entered text when OK is clicked. Cancel closes the
        // dialog without renaming.
        builder.setPositiveButton(android.R.string.ok, new RenamePlaylistClickListener(this, editText, activity));
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    private void startShuffledTrack() {
        Logger.verbose(logTag, "startShuffledTrack called!");
        ArrayList<SongMetadata> songInfo = getItems();

        // A null or empty list is only logged. Otherwise playback starts shuffled at index 0, with
        // album art taken from the first song.
        if (songInfo != null && !songInfo.isEmpty()) {
            SongMetadata metaData = songInfo.get(0);
            String playlistName = playlist.getName();
            String uri = libraryManager.getAlbumArtPath(metaData.getAlbumId());
            String category = getCategory().getValue();
            String playlistId = Long.toString(playlist.getId());

            MediaBrowserSingleton.getInstance().playTracks(songInfo, 0, true,
                    getCategory(), false, getBroadcastManager(), appConfig.getCurrentZone(), true, playlistName, uri, category, playlistId);
        } else {
            Logger.debug(logTag, "Invalid metadqat");
        }
    }

    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");

        // Asks the host, through a local broadcast action, to show Now Playing. This is used when
        // the tapped track is already the one playing.
        getBroadcastManager().sendBroadcast(intent);
    }

    // ******************************************************************************************
    // Library callbacks
    // ******************************************************************************************

    // the playing track keeps its playlist id in the genre id
    void updateGenreTrack(long oldPlaylistId, long newPlaylistId) {
        // Uses the AppSession and PlayerManager singletons rather than the fragment's own
        // references. It acts only while the current zone is playing or paused with local media.
        ZoneId zone = AppSession.getInstance().getCurrentZone();
        if (PlayerManager.getInstance().isPaused(zone) || PlayerManager.getInstance().isPlaying(zone)) {
            if (PlayerManager.getInstance().getSourceKind(zone)==MediaSourceType.LOCAL_MEDIA){
                SongMetadata songInfo = PlayerManager.getInstance().getPlayableSong(zone);
                boolean isCurrentPlaylist = false;
                if (songInfo != null) {
                    String playlistId = songInfo.getGenreId();
                    if (playlistId != null) {
                        // Matches when the genre id equals the old id as text. With oldPlaylistId
                        // 5 and newPlaylistId 9, a track whose genre id is "5" gets "9" in both
                        // the player source info and the library manager.
                        isCurrentPlaylist = playlistId.contentEquals("" + oldPlaylistId);
                    }
                }

                if (isCurrentPlaylist) {
                    PlayerManager.getInstance().setSourceInfo("" + newPlaylistId, zone);
                    libraryManager.updatePlaylistId("" + oldPlaylistId, "" + newPlaylistId);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.playlist_edit:
                // move to playlist edit screen
                Logger.info(logTag, "onOptionsItemSelected - playlist_edit clicked");

                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.playlist_edit_fragment");
                // The playlist and the PLAYLISTS category travel as extras in the broadcast.
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.PLAYLISTS);
                getBroadcastManager().sendBroadcast(intent);
                return true;
            case R.id.playlist_delete:
                // display dialog for remove playlist options
                Logger.info(logTag, "onOptionsItemSelected - playlist_delete clicked");
                showRemovePlaylistDialog();
                return true;
            case R.id.playlist_rename:
                // display dialog to rename playlist
                Logger.info(logTag, "onOptionsItemSelected - playlist_rename clicked");
                showRenameDialog();
                return true;
            // Each handled item returns true. Any other id goes to the base class.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);

        // Without arguments, both fields stay null. loadItems, getActionBarTitle and the dialogs
        // read playlist, so callers must supply it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            playlist = (Playlist2) arguments.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (MediaCategory) arguments.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        Logger.verbose(logTag, "mPlaylist: " + playlist + ", mCategory: " + category);
    }

    // ******************************************************************************************
    // Overridden methods from AbsMediaBrowserLoaderFragment
    // ******************************************************************************************

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean shouldShowLoadingIndicator() {
        return false;
    }

    @Override
    protected boolean shouldShowFooter() {
        return false;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // A row is previewed as playing when the URI stored in it is the current track of this
        // playlist.
        return isNowPlaying((String)listItem.getData());
    }

    @Override
    protected View createContentView(Context context, ViewGroup parentView, Bundle savedInstanceState) {
        View contentView = super.createContentView(context, parentView, savedInstanceState);
        View shuffleView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.applyDefaultPadding(shuffleView);

        // The shuffle row is added as a list header, which shifts every song row down by one in
        // click positions.
        getListView().addHeaderView(shuffleView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_edit_playlist, menu);
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();


        // Reloads only when the base class reports the cached data as stale.
        if (isStale()) {
            reloadListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the field is cleared, a later saveResults stores no dialog state.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Same cleanup as onPause. It does nothing when the field is already null.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // When the data is stale, a fresh timestamp is recorded under this screen's cache key
        // before loading.
        if(isStale()) {
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        // Fills the playlist in place, and its songs become the loaded items.
        libraryManager.loadPlaylist(playlist);
        return playlist.getSongs();
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        List<ListItem2> items = new ArrayList<ListItem2>();

        // Rows are built from getItems() rather than from the data argument. Null songs are
        // skipped, so row indexes can differ from song indexes when the list contains nulls.
        ArrayList<SongMetadata> allSongs = getItems();
        if (allSongs != null) {
            for (SongMetadata songData : allSongs) {
                if (songData != null) {
                    ListItem2 genericItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    // set text
                    genericItem.setTitle(songData.getSongName());
                    // set subtext
                    genericItem.setLabel(songData.getAlbumName());
                    // set data
                    genericItem.setData((Object) songData.getSongURI());
                    // set menu id
                    genericItem.setGravity(R.menu.playlist_delete_menu);
                    // The URI set as data is read back by onItemPreview and onItemClick3 for the
                    // now-playing check.
                    items.add(genericItem);
                }
            }
        }

        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // The permission check runs first, then the Wi-Fi check. Either failure stops the click,
        // and a Wi-Fi failure also shows a short toast.
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }
        // Position 0 is the shuffle header and song rows start at 1. For example, row 3 plays
        // getItems() index 2.
        if (position == 0) {
            startShuffledTrack();
        } else {
            position--;

            // Tapping the track already playing for this playlist opens Now Playing instead of
            // restarting it.
            if (isNowPlaying((String) listItem.getData())) {
                openNowPlaying();
            } else {
                playFromPosition(position);
            }
        }
    }

    @Override
    protected void onDataBound(Object data) {
        ArrayList<SongMetadata> allSongs = getItems();
        // Whenever the bound data holds no songs, this screen asks the host by broadcast to pop
        // it.
        if(allSongs.size() <= 0) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.pop_current_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflator) {
        // The layout's root is cast directly to TextView, so it must be a TextView.
        View v = inflator.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)v).setText(R.string.No_songs_playlist);
        return v;
    }

    @Override
    protected void saveResults(Bundle outBundle, String dataExtraName) {
        // Dialog state is written only while a dialog reference exists. Otherwise restoreResults
        // reads the defaults 0, false and null, and rebuilds nothing.
        super.saveResults(outBundle, dataExtraName);
        if (dialog != null) {
            outBundle.putInt(trackPositionKey, trackPosition);
            // Stores whether the dialog is actually on screen, not just whether one was created.
            outBundle.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outBundle.putSerializable(currentDialogKey, dialogType);
            outBundle.putBoolean(invalidNameKey, invalidName);
        }
    }

    @Override
    protected void restoreResults(Bundle outBundle, String dataExtraName) {
        super.restoreResults(outBundle, dataExtraName);
        trackPosition = outBundle.getInt(trackPositionKey);
        boolean isDialogShowing = outBundle.getBoolean(alertDialogShowingKey, false);
        dialogType = (DialogType)outBundle.getSerializable(currentDialogKey);
        invalidName = outBundle.getBoolean(invalidNameKey, false);


        ArrayList<SongMetadata> allSongs = getItems();
        // recreate dialogs
        if (isDialogShowing) {
            // Every dialog type, not only the track dialog, is rebuilt only when the list holds
            // more songs than trackPosition. With 3 songs and a saved position of 3, nothing is
            // shown.
            if (allSongs.size() > trackPosition) {
                // dialogType was saved together with the showing flag, and each show method sets
                // it before building its dialog.
                switch (dialogType) {
                    case RENAME_DIALOG:
                        showRenameDialog();
                        break;
                    case REMOVE_PLAYLIST_DIALOG:
                        showRemovePlaylistDialog();
                        break;
                    case REMOVE_TRACK_DIALOG:
                        showRemoveTrackDialog(trackPosition);
                        break;
                    case INVALID_DIALOG:
                        showInvalidNameDialog(invalidName);
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected boolean onItemLongClick(ListItem2 listItem, int position) {
        ArrayList<SongMetadata> allSongs = getItems();
        // Positions past the loaded songs return true. Otherwise the result is true exactly when
        // validateUrl reports anything other than NO_ERROR for the song's URI on the current zone.
        if (position < allSongs.size()) {
            SongMetadata metaData = allSongs.get(position);
            String uri = metaData.getSongURI();
            ZoneId zone = AppSession.getInstance().getCurrentZone();
            FileCheckError error = player.validateUrl(uri, zone);
            return (!(error == FileCheckError.NO_ERROR));
        } else {
            return true;
        }
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem menuItem, ListItem2 listItem, int position) {
        Logger.verbose(logTag, "position clicked: " + position);
        // store position so can delete song
        trackPosition = position;
        boolean isMenuItemHandled = false;

        switch (menuItem.getItemId()) {
            // Only the delete item is handled: it opens the remove-track confirmation for the
            // stored position. Any other item returns false.
            case R.id.playlist_delete:
                Logger.info(logTag, "onContextMenuClicked - playlist_remove clicked at position " + trackPosition);
                showRemoveTrackDialog(trackPosition);
                isMenuItemHandled = true;
                break;
            default:
                break;
        }
        return isMenuItemHandled;
    }

    @Override
    protected String getCacheKey() {
        // Key under which loadItems records the preset timestamp when the data is stale.
        return "com.solrovia.playfi.mediabrowser.SongsOfAPlaylistFragment";
    }

    @Override
    protected String getFirstActionName() {
        // Broadcast action names given to the base class, one for a failed load and one for a
        // successful load.
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_success";
    }

    @Override
    public String getLogTag() {
        return "MediaSongsOfAPlaylistFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlist.getName();
    }

    /**
     * Returns the category from the arguments. isNowPlaying, playFromPosition and
     * startShuffledTrack all use it.
     */
    protected MediaCategory getCategory() {
        return category;
    }
}
