package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Playlist fragment with a list of all playlists in the media library.
 */
public class PlaylistsFragment extends ItemListFragment {

    /**
     * SAVED INSTANCE BUNDLE KEYS
     */
    // Saved playlist track position
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    // Saved value for indicating whether the alert dialog was showing
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    // Save the type of dialog showing
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    // Save the text for the value of the rename EditText field
    private final String playlistRenameKey = "com.solrovia.playfi.mediabrowser.playlist_rename";
    // Save the invalid name enum
    private final String invalidNameEnumKey = "com.solrovia.playfi.mediabrowser.invalid_name_enum";
    // Controller instance
    protected PlayFiController controllerManager;
    // Zone Manager Helper
    protected AppSession zoneManager;
    // Playlist manager
    protected LocalMediaLibrary playlistManager;
    // Player Manager
    protected PlayerManager playerManager;
    // Characters used as the fast scroll index sections
    private String indexSections;
    // Dialog for various options for a playlist
    private androidx.appcompat.app.AlertDialog alertDialog;
    // Helper class to encompass runtime permission checks
    private RuntimePermissionsHelper permissionHelper;
    // Current prompt user options dialog
    private DialogType currentDialog;
    // Saved playlist text to rename to
    String renameText;

    // Saved invalid name enum
    private InvalidNameReason invalidNameReason;

    // Broadcast receiver that listens for media browser content changes
    private BroadcastReceiver playlistChangeReceiver;

    // Current position of the context menu that is being processed
    private int currentAlertPosition;

    enum DialogType {
        RENAME_DIALOG,
        REMOVE_DIALOG,
        INVALID_DIALOG
    }

    /**
     * INVALID has no case of its own in showInvalidNameDialog and gets the default message.
     */
    enum InvalidNameReason {BLANK, DUPLICATE, INVALID}

    // true if this fragment tab is visible
    boolean menuVisible;

    @Override
    public void onDestroy() {
        Logger.debug(logTag, "onDestroy this [" + this + "]");
        super.onDestroy();
        // Close and release the AlertDialog object
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // This receiver was registered in onCreate(); unregistering it here keeps that pairing.
        getBroadcastManager().unregisterReceiver(playlistChangeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the alert dialog is showing then release it
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only once an adapter exists; there is no list to refresh before that.
        if (hasAdapter()) {
            reloadListView();
        }
    }

    @Override
    protected Object[] getSectionObjects() {
        // indexSections is set in onAttach, so this must run after attach. Each character becomes
        // its own section, e.g. "#AB" gives {"#", "A", "B"}.
        String indexes[] = new String[indexSections.length()];
        for (int i = 0; i < indexSections.length(); i++) {
            indexes[i] = String.valueOf(indexSections.charAt(i));
        }
        return indexes;
    }

    @Override
    protected Object getSavedResult() {
        return ((IntentListViewModel) viewModel).items;
    }

    protected RuntimePermissionsHelper getPermissionHelper() {
        return permissionHelper;
    }

    protected MediaCategory getCategory() {
        return MediaCategory.PLAYLISTS;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return IntentListViewModel.class;
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected boolean isGridMode() {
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
    protected void handleBroadcast(Intent intent) {}

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_success";
    }

    @Override
    public String getLogTag() {
        return "MediaPlaylistsFragment";
    }

    /**
     * Retrieve the name of the playlist at indexed position
     *
     * @param position - Indexed position of the playlist that we want the name for
     * @return The name of the playlist at indexed position, or a single space if it has none
     */
    private String getItemName(int position) {
        String name = null;
        ListItem2 listItem = getItem2(position);
        if (listItem != null && listItem.getTitle() != null) {
            name = listItem.getTitle().toString();
        }

        // The " " fallback gives callers a character at index 0, which getPositionForSection
        // reads.
        if (org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            name = " ";
        }

        return name;
    }

    /**
     * Ask the user to confirm deleting a playlist
     *
     * @param position - Indexed position of the playlist
     */
    private void showRemoveDialog(final int position) {
        // A stale position, such as one restored after the list shrank, is ignored and no dialog
        // opens.
        if (position >= ((IntentListViewModel) viewModel).items.size()) {
            return;
        }
        // Set before the dialog is shown, so saveResults records which dialog to rebuild.
        currentDialog = DialogType.REMOVE_DIALOG;

        // getResultCode admits only Playlist2 objects into items, so this cast holds.
        final Playlist2 playlist = (Playlist2) ((IntentListViewModel) viewModel).items.get(position);

        final FragmentActivity context = getActivity();

        // Specify the dialog
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        // Add a message
        builder.setTitle(getResources().getString(R.string.Delete) + " " + playlist.getName()
                + "?");

        // Ok button handlers
        builder.setPositiveButton(android.R.string.ok, new PlaylistClickListener(this, playlist));

        // Cancel button handlers
        builder.setNegativeButton(android.R.string.cancel, null);

        // Create the playlist dialog
        alertDialog = builder.create();
        // The dialog is kept so saveResults can check isShowing() and so lifecycle callbacks can
        // dismiss it.
        alertDialog.show();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new PlaylistLoadTask();
    }

    @Override
    protected final boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);

        // Retrieve the controller instance
        controllerManager = PlayFiController.getInstance();

        playerManager = PlayerManager.getInstance();

        // Retrieve instances of playlist manager
        playlistManager = LocalMediaLibrary.getInstance();

        // Get instance of zone manager
        zoneManager = AppSession.getInstance();

        // Index sections are used for the fast scroll
        indexSections = getResources().getString(R.string.Index_Sections);

        // Create permission callback
        PermissionCallback callback = new PermissionCallback(this);

        // Create a permission helper for this tab's requirements
        permissionHelper = new RuntimePermissionsHelper(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, callback, true,
                "com.solrovia.playfi.mediabrowser.PlaylistsFragment");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permissionHelper is created in onAttach. Saved state is restored only when both the
        // helper and a bundle exist.
        if (permissionHelper != null && savedInstanceState != null) {
            permissionHelper.restoreState(savedInstanceState);
        }

        // Set and register an intent filter
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
        playlistChangeReceiver = new ContentChangedReceiver(this);
        // A local broadcast receiver; onDestroy unregisters it.
        getBroadcastManager().registerReceiver(playlistChangeReceiver, filter);
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {

        // True if the playlist at this position is the one now playing from the local media library
        MediaCategory curFetchCategory = playlistManager.getCategory();
        ZoneId controllerZone = zoneManager.getCurrentZone();
        // The playing mark needs all of these: the zone is playing or paused, the source is local
        // media, the song's genre id matches the playlist id ignoring case, the library's current
        // category is PLAYLISTS, and the playlist has songs.
        if ((playerManager.isPlaying(controllerZone) ||
                playerManager.isPaused(controllerZone)) &&
                playerManager.getSourceType(controllerZone) == MediaSourceType.LOCAL_MEDIA) {
            if (((IntentListViewModel) viewModel).items.size() > position) {
                SongMetadata mediaInfo = playerManager.getPlayableSong(controllerZone);

                if (mediaInfo != null) {
                    String curFetchId = mediaInfo.getGenreId();
                    Playlist2 playlist = (Playlist2) ((IntentListViewModel) viewModel).items.get(position);
                    // The id is compared as text, e.g. 42 becomes "42".
                    String playlistId = "" + playlist.getId();
                    int songSize = playlistManager.getPlaylistSize(playlist);
                    if (curFetchId != null &&
                            curFetchId.equalsIgnoreCase(playlistId) &&
                            PlaylistsFragment.this.getCategory() == curFetchCategory &&
                            (songSize > 0)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int getPositionForSection(int section) {
        // Search backwards from the requested section. The first section
        // matches playlists whose names start with 0-9, the others match
        // the section's character. If nothing matches, return position 0.
        for (int i = section; i >= 0; i--) {
            // With no match in a section, the search falls back to the one before. For example,
            // section 3 tries 2, then 1, then the digit section, then returns 0.
            for (int j = 0; j < getItemCount(); j++) {
                if (i == 0) {
                    // For numeric section: match 0-9
                    for (int k = 0; k <= 9; k++) {
                        if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getItemName(j).charAt(
                                0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (com.woozzu.android.util.StringMatcher.match(String.valueOf(getItemName(j).charAt(0)),
                            String.valueOf(indexSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    protected int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + visible);
        super.setMenuVisibility(visible);
        // PlaylistLoadTask reads this flag to decide whether it may request the permission.
        menuVisible = visible;

        // If the view is ready, and the new visibility is true, do an update
        if (menuVisible && hasAdapter()) {
            reloadListView();
        }
    }

    @Override
    protected void saveResults(Bundle outState, String TAG) {
        if (getPermissionHelper() != null) {
            getPermissionHelper().saveState(outState);
        }

        if (alertDialog != null) {
            Logger.verbose(logTag, "onSaveDataSet - mCurrentAlertPosition: " + currentAlertPosition
                    + ", mAlertDialog.isShowing(): " + alertDialog.isShowing() +
                    ", mCurrentDialog: " + currentDialog +
                    ", mInvalidNameEnum: " + invalidNameReason);
        }
        // If an alert dialog was showing:
        // 1. Set flag to show the dialog after fragment is created again
        // 2. Record the position which the alert dialog is for
        if (alertDialog != null) {
            // Dialog keys are written only while a dialog object exists. Without them,
            // restoreResults reads the showing flag as false and reopens nothing.
            outState.putInt(playlistTrackPositionKey, currentAlertPosition);
            outState.putBoolean(alertDialogShowingKey, alertDialog.isShowing());
            // Every show method sets currentDialog before assigning alertDialog, so a saved
            // showing flag always comes with a non-null type.
            outState.putSerializable(currentDialogKey, currentDialog);
            outState.putString(playlistRenameKey, renameText);
            outState.putSerializable(invalidNameEnumKey, invalidNameReason);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the result after super, whatever the request code.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, final ListItem2 item) {

        // Taps beyond the loaded items are ignored.
        if (position < ((IntentListViewModel) viewModel).items.size()) {
            Playlist2 playlist = (Playlist2) ((IntentListViewModel) viewModel).items.get(position);
            // An empty playlist shows a toast instead of opening its songs.
            if (playlistManager.getPlaylistSize(playlist) < 1) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.No_songs_playlist,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist",
                        playlist);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category",
                        MediaCategory.PLAYLISTS);

                // Navigation goes out as a local broadcast carrying the playlist and the PLAYLISTS
                // category.
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object savedResult) {
        List<ListItem2> playlistItems = new ArrayList<>();
        for (Object object : ((IntentListViewModel) viewModel).items) {
            Playlist2 playlist = (Playlist2) object;
            if (playlist != null) {
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU);
                listItem.setTitle(playlist.getName());
                listItem.setGravity(R.menu.playlist_rename_menu);
                playlistItems.add(listItem);
            }
        }

        return playlistItems;
    }

    @Override
    protected void onMenuDismissed(PopupMenu menu, ListItem2 item, int position) {
        // This is the only place currentAlertPosition is set; saveResults stores it as the row a
        // restored dialog belongs to.
        currentAlertPosition = position;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mediabrowser_emptyview_playlist, null, false);
    }

    @Override
    protected int getResultCode(Intent intent) {
        ArrayList resultSet = new ArrayList<>();

        Serializable serItem = intent.getSerializableExtra("ResultSet");
        // Only an ArrayList extra is read, and its non-Playlist2 entries are dropped. A missing or
        // null extra yields an empty list and a count of 0.
        if (serItem instanceof ArrayList<?>) {
            for (int i = 0; i < ((List<?>) serItem).size(); i++) {
                Object object = ((List<?>) serItem).get(i);
                if (object instanceof Playlist2) {
                    resultSet.add((Playlist2) object);
                }
            }
        }

        ((IntentListViewModel) viewModel).items = resultSet;
        return resultSet.size();
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String TAG) {
        // Restore the dialog state of the fragment
        currentAlertPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean bAlertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialog = (DialogType) savedInstanceState.getSerializable(currentDialogKey);
        renameText = savedInstanceState.getString(playlistRenameKey);
        invalidNameReason = (InvalidNameReason) savedInstanceState.getSerializable(invalidNameEnumKey);
        Logger.verbose(logTag, "onRestoreDataSet - mCurrentAlertPosition: " + currentAlertPosition + ", bAlertDialogShowing: " + bAlertDialogShowing
                + ", mCurrentDialog: " + currentDialog
                + ", mInvalidNameEnum: " + invalidNameReason);

        // Can't assume that an alert dialog was showing for an item that still exists
        // (Also can't assume that the row currently refers to the same playlist,
        // but that can't be helped.)
        if (bAlertDialogShowing && ((IntentListViewModel) viewModel).items.size() > currentAlertPosition) {
            // currentDialog is non-null here, because the showing flag was saved together with it.
            switch (currentDialog) {
                case RENAME_DIALOG:
                    showRenameDialog(currentAlertPosition, renameText);
                    break;
                case REMOVE_DIALOG:
                    showRemoveDialog(currentAlertPosition);
                    break;
                case INVALID_DIALOG:
                    showInvalidNameDialog(invalidNameReason, currentAlertPosition);
                    break;
            }
        }
    }

    // Respond to context menu clicks
    @Override
    public boolean onMenuItemSelected(PopupMenu overflowMenu, MenuItem menuItem, ListItem2 listItem, int position) {
        // Unknown menu ids return false so other handlers can take them.
        boolean handled = true;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.playlist_delete) {
            Logger.info(logTag, "onContextMenuClicked - playlist_delete clicked at position " + position);
            showRemoveDialog(position);
        } else if (itemId == R.id.playlist_rename) {
            Logger.info(logTag, "onContextMenuClicked - playlist_rename clicked at position " + position);
            showRenameDialog(position, null);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Display the dialog for renaming a playlist.
     * @param position the position of the playlist in the list
     * @param onRestartInputText text to put back into the name field, or null
     */
    void showRenameDialog(int position, String onRestartInputText) {
        final Playlist2 playlist = (Playlist2) ((IntentListViewModel) viewModel).items.get(position);
        // A null entry logs an error and returns without a dialog.
        if (playlist == null) {
            Logger.error("temp3", "renamePlaylistDialog WHY IS THE PLAYLIST NULL???");
            return;
        }

        final FragmentActivity context = getActivity();
        // Recorded before showing so the rename dialog can be rebuilt after a restart.
        currentDialog = DialogType.RENAME_DIALOG;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogKeyListener(this));
        builder.setTitle(R.string.Playlist_Name);
        final EditText input = new EditText(context);
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        // The current name is only a hint; the field starts empty unless typed text is being
        // restored.
        input.setHint(playlist.getName());

        // Set the input filters for the EditText
        input.setFilters(AppSession.getInstance().getNameFilters());

        input.addTextChangedListener(new SearchTextWatcher(this));
        // If user was in the middle of typing, restore what they were writing.
        if (onRestartInputText != null) {
            input.setText(onRestartInputText);
        }

        input.setOnFocusChangeListener(new FocusChangeListener(this, input, context));
        input.requestFocus();
        builder.setView(input);

        // The OK handler receives the same input, position and playlist this dialog was built for.
        builder.setPositiveButton(android.R.string.ok, new RenamePlaylistListener(this, input, position, playlist));

        builder.setNegativeButton(android.R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    void updatePlaylistId(long oldId, long newId) {

        // Controller Zone
        ZoneId controllerZone = AppSession.getInstance().getCurrentZone();

        // Playback source is from the playlist that has been renamed
        PlayerManager playerManager = PlayerManager.getInstance();
        // The id is moved only while the controller zone plays or pauses local media.
        if ((playerManager.isPaused(controllerZone) ||
                playerManager.isPlaying(controllerZone)) &&
                playerManager.getSourceType(controllerZone) == MediaSourceType.LOCAL_MEDIA) {

            // Fetch the metadata for the now playing track
            SongMetadata curSongMetadata = playerManager.getPlayableSong(controllerZone);

            boolean updateId = false;
            if (curSongMetadata != null) {
                // If the now playing tracks are from a playlist
                String curFetchId = curSongMetadata.getGenreId();
                String oldPlaylistId = "" + oldId;

                // Check if the now playing tracks are from this playlist
                if (curFetchId != null && curFetchId.contentEquals(oldPlaylistId)) {
                    updateId = true;
                }
            }

            // For example, renaming id 12 to 34 sets genre id "34" on the player and maps "12" to
            // "34" in the library, so the now-playing mark follows the renamed playlist.
            if (updateId) {
                String newPlaylistId = "" + newId;

                playerManager.setSourceInfo(newPlaylistId, controllerZone);

                String oldPlaylistId = "" + oldId;

                playlistManager.updatePlaylistId(oldPlaylistId, newPlaylistId);
            }
        }
    }

    /**
     * Handles invalid playlist names
     *
     * @param reason The reason why the name change failed.
     */
    void showInvalidNameDialog(InvalidNameReason reason, final int position) {
        // Close and release the AlertDialog object
        if (alertDialog != null) {
            // The rename dialog is dismissed first so only one dialog is held and saved.
            alertDialog.dismiss();
            alertDialog = null;
        }

        final FragmentActivity context = getActivity();
        currentDialog = DialogType.INVALID_DIALOG;
        // Store the current dialog reason so it can be shown again after an orientation change
        invalidNameReason = reason;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnKeyListener(new InvalidNameKeyListener(this, position));
        builder.setTitle(R.string.Playlist_Name);

        // The default message covers INVALID and any reason without a case.
        int messageId = R.string.Playlist_name_invalid;
        switch(reason){
            case BLANK:
                messageId = R.string.Playlist_name_blank;
                break;
            case DUPLICATE:
                messageId = R.string.Playlist_name_inuse;
                break;
        }

        builder.setMessage(messageId);
        // The OK button is handled with the same position, via DialogClickListener.
        builder.setNeutralButton(android.R.string.ok, new DialogClickListener(this, position));
        alertDialog = builder.create();
        alertDialog.show();
    }

    // Loads the playlists of the local media library and broadcasts the result
    private class PlaylistLoadTask extends PriorityTask<Void, Void, Boolean> {
        private ArrayList<Playlist2> playlists;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without the permission, a hidden tab skips the request, and a visible tab loads only
            // if requestPermission returns true.
            boolean hasPermission = getPermissionHelper().hasAllPermissions();
            Boolean result = true;
            // Without the permission, only load when this tab is visible and the permission is granted
            if (!hasPermission && (!menuVisible
                    || !getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
                // playlists stays null on this path; the success broadcast still goes out, and
                // getResultCode reads it as an empty list with 0 items.
                return result;
            }
            playlists = (ArrayList) playlistManager.getPlaylists();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The background step always returns TRUE, so only the success branch is reached.
            if (result == Boolean.TRUE) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", playlists);
                // Paging is disabled, so each load reports that no more data follows.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
