/*
 * Shows the songs of one playlist, given in the fragment arguments, as rows that can be dragged to
 * reorder or swiped to delete. A drag ends in PlaylistDropListener, which moves the song through
 * the library manager and calls reloadPlaylist. A swipe opens a confirm dialog whose OK button
 * calls removeFromPlaylist2 through DeleteClickListener. The open dialog and its row are saved
 * with the fragment state and shown again on restore, while onPause dismisses it. An empty list
 * makes isToggled broadcast a pop back to the MusicTabsFragment tag.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.AbsMediaBrowserLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for editing the tracks of a local playlist
 */
public class PlaylistEditFragment extends AbsMediaBrowserLoaderFragment implements Toggleable {
    private final String logPrefix = "PlaylistEditFragment - ";
    private final String trackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";

    /**
     * Package-private so the drop listener can pass it to moveSong.
     */
    Playlist2 playlist;
    private MediaCategory category;
    /**
     * Row index of the last delete dialog shown, saved and restored with the state.
     */
    private int playlistTrackPosition;
    private AlertDialog alertDialog;

    private DragSortListView.DropListener dropListener = new PlaylistDropListener(this);

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.createContentView(context, container, savedInstanceState);
        // The cast relies on the layout from getLayoutId2, whose list must be a DragSortListView.
        DragSortListView dragSortListView = (DragSortListView) getListView();
        dragSortListView.setDropListener(dropListener);
        return mRootView;
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            playlist = (Playlist2) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (MediaCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        Logger.verbose(logTag, logPrefix + "mPlaylist: " + playlist + ", mCategory: " + category);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the dialog is dismissed and cleared here, saveResults writes no dialog keys.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStale() && hasAdapter()) {
            reloadListView();
        }
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // A stale cache gets a new timestamp under getCacheKey before the playlist is loaded and
        // its songs returned.
        if (isStale()) {
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        libraryManager.loadPlaylist(playlist);
        return playlist.getSongs();
    }

    void removeFromPlaylist2(int position) {
        if (!getPermissionHelper().checkPermission(com.philips.playfi.R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }
        // The position indexes the current items, so it must still be valid when the dialog's OK
        // arrives. After removal the whole list is reloaded.
        ArrayList<SongMetadata> files = getItems();
        SongMetadata item = files.get(position);
        Logger.warn(logTag, logPrefix + "removeFromPlaylist( " + position + " ): " + item.getSongName());
        libraryManager.removeSongFromPlaylist(playlist, item);
        reloadListView();
    }

    /**
     * Taps do nothing here; edits come only from drag and swipe.
     */
    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 listItem2) {
    }

    @Override
    public boolean isToggled() {
        ArrayList<SongMetadata> files = getItems();
        // A null or empty list counts as empty: instead of returning true, it broadcasts a pop to
        // the MusicTabsFragment tag and returns false.
        if (files != null && files.size() != 0) {
            return true;
        } else {    // Playlist is empty
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.mediabrowser.pop_tag_arg", "MusicTabsFragment");
            getBroadcastManager().sendBroadcast(intent);
            return false;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlist.getName();
    }

    @Override
    protected void saveResults(Bundle outState, String currentTabTag) {
        super.saveResults(outState, currentTabTag);
        // Both keys are written only while a dialog exists, so the stored position is that of the
        // last dialog shown.
        if (alertDialog != null) {
            outState.putInt(trackPositionKey, playlistTrackPosition);
            outState.putBoolean(alertDialogShowingKey, alertDialog.isShowing());
        }
    }

    @Override
    protected void restoreResults(Bundle savedState, String currentTabTag) {
        super.restoreResults(savedState, currentTabTag);
        // Missing keys read as 0 and false. The dialog is reshown only when it was showing and its
        // row still exists, e.g. position 3 with 3 songs gives 3 > 3, which is false, so no
        // dialog.
        playlistTrackPosition = savedState.getInt(trackPositionKey);
        boolean alertDialogShowing = savedState.getBoolean(alertDialogShowingKey, false);
        ArrayList<SongMetadata> files = getItems();
        if (alertDialogShowing && files.size() > playlistTrackPosition) {
            showDeleteDialog(playlistTrackPosition);
        }
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_success";
    }

    @Override
    protected List<ListItem2> buildItems(Object input) {
        return buildPlaylistItems();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyText = (TextView) inflater.inflate(com.philips.playfi.R.layout.mediabrowser_emptyview_text, null, false);
        emptyText.setText(com.philips.playfi.R.string.No_songs_playlist);
        return emptyText;
    }

    @Override
    protected int getLayoutId2() {
        return com.philips.playfi.R.layout.generic_loading_dragsort_list;
    }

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
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.PlaylistEditFragment";
    }

    @Override
    public String getLogTag() {
        return "MediaPlaylistEditFragment";
    }

    private void showDeleteDialog(int position) {
        // Remember the track so the dialog can be restored for it
        playlistTrackPosition = position;
        FragmentActivity activity = getActivity();
        // Cancel has no listener and just closes the dialog; the key listener eats the first
        // search key press.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DeleteDialogKeyListener(this));
        dialog.setTitle(getResources().getText(com.philips.playfi.R.string.Delete_Track) + "?");
        // The position is captured in the listener when the dialog is built.
        dialog.setPositiveButton(android.R.string.ok, new DeleteClickListener(this, position));
        dialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog = dialog.create();
        alertDialog.show();
    }

    private List<ListItem2> buildPlaylistItems() {
        List<ListItem2> playListItems = new ArrayList<>();

        // One row per non-null song, titled with its song name and labelled with its album name;
        // no row data is set.
        for (SongMetadata songMetadata : getItems()) {
            if (songMetadata != null) {
                ListItem2 song = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG);
                song.setTitle(songMetadata.getSongName());
                song.setLabel(songMetadata.getAlbumName());
                playListItems.add(song);
            }
        }

        return playListItems;
    }

    final void reloadPlaylist() {
        // Songs are read from the playlist object as it is, without loadPlaylist. A null list
        // leaves the items as they were before the rows are rebuilt.
        ArrayList<SongMetadata> files = playlist.getSongs();
        if (files != null) {
            setItems(files);
            Logger.debug(logTag, "reloadResultSet Size [" + files.size() + "]");
        }
        // Rows are built from getItems(), so the song list is set above first.
        setItems(buildPlaylistItems());
    }

    @Override
    public boolean onItemSwipe(ListItem2 item, int position) {
        // A swipe never deletes at once; it only opens the confirm dialog for that row.
        showDeleteDialog(position);
        return true;
    }
}
