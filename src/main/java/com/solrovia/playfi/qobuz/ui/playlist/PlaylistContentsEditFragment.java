/*
 * Lets the user reorder and remove the tracks of one Qobuz playlist, then saves the result to the
 * server. On load, fetchTracks keeps requesting pages until the whole playlist sits in one data
 * set at offset 0, since edits work on the full array. Drag drops rearrange that array in place.
 * Swipe removals cut a track out and remember it in removedTracks, and a snackbar Undo puts it
 * back; each of these updates isAltered. Save runs PlaylistEditTask, which deletes the remembered
 * tracks, sends the remaining order and broadcasts success or failure. removedTracks, isAltered
 * and isUpdating are kept through saveResults and restoreResults.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.ui.QobuzArtistIdStore;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Fragment for displaying the Qobuz playlist contents in editable format with the ability to re-order and delete
 * tracks.</p>
 */
public class PlaylistContentsEditFragment extends AbsTracksFragment {

    /**
     * Read from the fragment arguments in onCreate and passed to every server request the load and
     * the save make.
     */
    private String playlistId;
    /**
     * Used only as the argument of the Edit_Playlist title.
     */
    private String playlistName;
    /**
     * Tracks taken out of the list since the last save, in removal order. It is null until the
     * first removal and set back to null when the save task finishes; its playlist track ids form
     * the delete request.
     */
    ArrayList<Track> removedTracks;
    /**
     * Set by any drop or removal. It decides whether Save calls the server or only broadcasts a
     * pop. Emptying the list sets it back to false, and tapping Undo sets it to true.
     */
    boolean isAltered;
    /**
     * True while the save task runs. It stops Up from being handled, switches the Up icon to the
     * parent's default and keeps the loading view in front when data is rebound; it is saved with
     * the instance state.
     */
    private boolean isUpdating;
    /**
     * Anchor for the removal snackbar, looked up in createContentView.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * The newest removal snackbar, kept so saveChanges can dismiss it before the save starts.
     */
    private Snackbar snackbar;
    /**
     * Created with the fragment and attached to the drag-sort list in createContentView; it holds
     * the fragment only weakly.
     */
    DragSortListView.DropListener dropListener = new ReorderDropListener(this);
    private DragSortListView.RemoveListener removeListener = new TrackRemoveListener(this);

    /**
     * Hides the loading view and displays the list view of the Fragment.
     */
    private void showListView() {
        // getView is null before the view is created or after it is destroyed, and then nothing is
        // switched.
        View contentView = getView();
        if (contentView == null) {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        // Show List GridView
        contentView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
        contentView.findViewById(R.id.list_view_container).setVisibility(View.VISIBLE);

    }

    /**
     * <p>Displays the loading view and begins the asynchronous portion of saving the Qobuz playlist with any changes
     * made to its contents.</p>
     */
    private void saveChanges() {
        // Without a data set there is no order to send, so the menu and the flags stay untouched.
        if (getTrackDataSet() != null) {
            // Hiding the options menu and setting isUpdating before the task starts removes Save
            // and blocks Up while the requests run. updateActionBar then picks up the non-clear Up
            // icon.
            setHasOptionsMenu(false);
            getActivity().supportInvalidateOptionsMenu();
            isUpdating = true;
            updateActionBar();
            // An open Undo snackbar is dismissed so its action can no longer change the list while
            // it is being sent.
            if (snackbar != null) {
                snackbar.dismiss();
            }
            // The task reads removedTracks and the data set on its background thread; its
            // onPostExecute clears isUpdating again.
            new PlaylistEditTask().execute();
        }
    }

    /**
     * Hides the list view and displays the loading view of the Fragment.
     */
    private void showLoading() {
        View contentView = getView();
        if (contentView == null) {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        // Show loading progress
        contentView.findViewById(R.id.list_view_container).setVisibility(View.GONE);
        contentView.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);

    }

    /**
     * Used to update the action bar title and the Back/Up indicator.
     */
    private void updateActionBar() {
        // A support action bar exists only on an AppCompatActivity. Since shouldCustomizeActionBar
        // always returns true here, the activity type and a present action bar decide whether
        // anything changes.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof AppCompatActivity && shouldCustomizeActionBar()) {
            final ActionBar actionBar = ((AppCompatActivity)fragmentActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getActionBarTitle());
                actionBar.setHomeAsUpIndicator(getHomeAsUpIndicator());
            }
        }
    }

    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_playlist_edit_options_menu;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_remove_list;
    }

    @Nullable
    @Override
    protected Drawable getHomeAsUpIndicator() {
        // When no save is running, the Up icon is the clear drawable, and Up then leaves without
        // saving. During a save the parent's indicator is used.
        Drawable contentHeaderArtPlaceHolder;
        if (!isUpdating) {
            contentHeaderArtPlaceHolder = getResources().getDrawable(R.drawable.ic_action_clear_dark);
        } else {
            contentHeaderArtPlaceHolder = super.getHomeAsUpIndicator();
        }

        return contentHeaderArtPlaceHolder;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The playlist name is the format argument of the Edit_Playlist string.
        return getString(R.string.Edit_Playlist, playlistName);
    }

    @Override
    protected ContentType2 getContentType() {
        return ContentType2.TYPE_PLAYLIST_CONTENTS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always show options menu
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Both values come from the arguments bundle; without arguments they stay null.
            playlistId = arguments.getString("com.solrovia.playfi.qobuz.extra.playlist_id");
            playlistName = arguments.getString("com.solrovia.playfi.qobuz.extra.playlist_name");
        }
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.playlist_contents_failure";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.playlist_contents_success";
    }

    @Override
    public String getLogTag() {
        return "PlaylistContentsEditFragment";
    }

    @Override
    protected int getResultCode(@NonNull Intent intent) {
        // Returns the number of items in the broadcast's ResultSet extra, or 0 when its item array
        // is null. This is the size of the delivered set, not the playlist's reported total.
        TrackDataSet dataSet = (TrackDataSet)intent.getSerializableExtra("ResultSet");
        int trackCount = 0;
        if (dataSet.getItems() != null) {
            trackCount = dataSet.getItems().length;
        }
        // The merged set from fetchTracks always has offset 0. The menu is therefore rebuilt after
        // a load, which lets onPrepareOptionsMenu show Save once tracks exist.
        if (getActivity() != null && getTrackDataSet().getOffset() == 0) {
            getActivity().supportInvalidateOptionsMenu();
        }

        return trackCount;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Tapping a track does nothing in edit mode; changes go only through the drag-sort drop and
     * remove listeners.
     */
    @Override
    protected void onItemClick3(@NonNull AdapterView<?> parent, @NonNull View view, int position, long itemId, @NonNull ListItem2 selectedListItem) {
        // do nothing
    }

    @Override
    protected void onDataBound(Object output) {
        super.onDataBound(output);
        // If a save is still in progress when data is bound, the loading view is put back in front
        // of the list.
        if (isUpdating) {
            showLoading();
        }
    }

    @Override
    protected View createContentView(@NonNull Context inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater, parent, savedInstanceState);
        // The layout must exist before any removal, because showRemovedSnackbar anchors its
        // snackbar to it.
        coordinatorLayout = (CoordinatorLayout)contentView.findViewById(R.id.coordinator_layout);

        // The cast relies on the layout from getLayoutId2 providing a DragSortListView as the
        // list.
        DragSortListView listView = (DragSortListView)getListView();
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        return contentView;
    }

    /**
     * Track previews are turned off in edit mode.
     */
    @Override
    protected boolean onItemPreview(@NonNull ListItem2 listItem, int position) {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        if (saveMenuItem != null) {
            // Save appears only while a data set is held. After the last track is removed the set
            // is null, and a later menu rebuild hides Save.
            saveMenuItem.setVisible(getTrackDataSet() != null);
        }
    }

    /**
     * Besides the parent's results, stores the save flag, the altered flag and the pending
     * removals, so a recreated fragment keeps its unsaved edits.
     */
    @Override
    protected void saveResults(Bundle outBundle, String key) {
        super.saveResults(outBundle, key);
        outBundle.putBoolean("is_updating", isUpdating);
        outBundle.putBoolean("is_altered", isAltered);
        outBundle.putSerializable("removed_tracks_list", removedTracks);
    }

    /**
     * Loads the playlist page by page until every track is held, merging each page into one data
     * set at offset 0. Example: startIndex 0 and numItems 50 on a 120-track playlist. The first
     * page gives 50 items, so the next request starts at 50 and asks for 120. If it returns the
     * other 70, the merged set holds 120, equal to the total, and the loop ends. A reply without a
     * track set stops the loop early, and so does a round that adds no items.
     */
    @Override
    public TrackDataSet fetchTracks(QobuzService qobuzService, int startIndex, int numItems, Object searchParamObject) throws QobuzException {
        int queuedTracks = 0;
        int totalTracks = 0;
        int currentStartIndex = startIndex;
        int currentNumItems = numItems;
        do {
            // Each round requests the playlist with its tracks for the current range and uses only
            // the track set of the reply.
            TrackDataSet resultSet = qobuzSession.getPlaylistWithExtras(playlistId, QobuzTypes.PlaylistExtra.EXTRA_TRACKS, currentStartIndex, currentNumItems).getTrackDataSet();
            if (resultSet != null) {
                if (getTrackDataSet() != null) {
                    // A fresh set replaces the held one, so the total, offset 0 and the
                    // concatenated items change together.
                    TrackDataSet trackDataSet = new TrackDataSet();
                    trackDataSet.setTotal(resultSet.getTotal());
                    trackDataSet.setOffset(0);
                    // ArrayUtils.addAll returns a new array with the held tracks first and the new
                    // page after; a null array on either side is treated as empty.
                    Track[] trackItems = (Track[])org.apache.commons.lang3.ArrayUtils.addAll(getTrackDataSet().getItems(), resultSet.getItems());
                    trackDataSet.setItems(trackItems);
                    setTrackDataSet(trackDataSet);
                } else {
                    setTrackDataSet(resultSet);
                }

                totalTracks = getTrackDataSet().getTotal();

                Track[] tracks = getTrackDataSet().getItems();
                queuedTracks = tracks != null ? tracks.length : 0;
                // No new tracks since the last round means nothing more came back, so the loop
                // stops instead of requesting the same range again.
                if (queuedTracks == currentStartIndex) {
                    break;
                }
                // The next round starts right after the tracks already held, asking for as many
                // items as the total.
                currentStartIndex = queuedTracks;
                currentNumItems = totalTracks;
            } else {
                break;
            }

        } while (queuedTracks != totalTracks);

        return getTrackDataSet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        int itemId = item.getItemId();
        switch(itemId) {
            // When idle, Up broadcasts the edit_failed action, the same action the save task sends
            // on a server error. While a save runs, the tap is not handled here.
            case android.R.id.home:
                if (!isUpdating) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_edit_failed");
                    getBroadcastManager().sendBroadcast(intent);
                    value = true;
                }
                break;
            case R.id.save:
                // An unchanged playlist skips the server and only broadcasts the pop of the edit
                // screen; either way the item counts as handled.
                if (isAltered) {
                    saveChanges();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.qobuz.pop_playlist_contents_edit");
                    getBroadcastManager().sendBroadcast(intent);
                }
                value = true;
                break;
        }

        return value;
    }

    @Override
    protected void restoreResults(Bundle savedState, String key) {
        // When no removals were saved, getSerializable yields null, which matches the state before
        // the first removal.
        super.restoreResults(savedState, key);
        isUpdating = savedState.getBoolean("is_updating");
        isAltered = savedState.getBoolean("is_altered");
        removedTracks = (ArrayList<Track>)savedState.getSerializable("removed_tracks_list");
    }

    /**
     * Method to show the item grabbed for deletion from the listview a snackbar with a special option.
     *
     * @param removedItem the item that was removed off the listview.
     * @param position the index from which the item was removed.
     */
    void showRemovedSnackbar(Track removedItem, final int position) {
        String removedItemText = String.format(getString(R.string.Item_Removed), removedItem.getSongName());
        Snackbar removeSnackBar =
                Snackbar.make(coordinatorLayout, removedItemText, Snackbar.LENGTH_LONG);
        // Each removal builds its own Undo listener bound to that track and index, while the field
        // keeps only the newest snackbar.
        removeSnackBar.setAction(R.string.Undo, new UndoRemoveListener(this, position, removedItem));
        snackbar = removeSnackBar;
        snackbar.show();
    }

    /**
     * A DragSortListView drop listener that moves a dragged track to its new position in the playlist.
     */
    private static class ReorderDropListener implements DragSortListView.DropListener {

        /**
         * A weak reference, so the listener held by the list view does not by itself keep the
         * fragment reachable.
         */
        private WeakReference<PlaylistContentsEditFragment> playlistContentsEditFragmentWeakReference;

        ReorderDropListener(PlaylistContentsEditFragment playlistContentsEditFragment) {
            super();
            playlistContentsEditFragmentWeakReference = new WeakReference<>(playlistContentsEditFragment);
        }

        @Override
        public void drop(int from, int to) {
            PlaylistContentsEditFragment playlistContentsEditFragment = playlistContentsEditFragmentWeakReference.get();
            // Equal positions mean no move and leave isAltered unchanged; a cleared reference
            // skips the drop.
            if (from != to && playlistContentsEditFragment != null) {
                // The array is changed in place inside the held data set, so no new set or copy is
                // made.
                final Track[] tracks = playlistContentsEditFragment.getTrackDataSet().getItems();
                final Track itemAtFrom = tracks[from];

                // direction is +1 for a downward drag and -1 for an upward one. Example: from 1 to
                // 3 on [A,B,C,D] copies C to index 1 and D to index 2, then puts B at 3, giving
                // [A,C,D,B].
                final int direction = from < to ? 1 : -1;

                // shift the tracks between 'from' and 'to' one place towards 'from'
                for (int index = from; index != to; index += direction) {
                    tracks[index] = tracks[index + direction];
                }
                // finally, move the original 'from' element into its new place
                tracks[to] = itemAtFrom;

                playlistContentsEditFragment.isAltered = true;

                playlistContentsEditFragment.reloadListView();
            }
        }

    }

    /**
     * A DragSortListView remove listener that takes a removed track out of the list and offers to undo the removal
     * through a snackbar.
     */
    private class TrackRemoveListener implements DragSortListView.RemoveListener {

        private WeakReference<PlaylistContentsEditFragment> playlistContentsEditFragmentWeakReference;

        TrackRemoveListener(PlaylistContentsEditFragment playlistContentsEditFragment) {
            super();
            playlistContentsEditFragmentWeakReference = new WeakReference<>(playlistContentsEditFragment);
        }

        @Override
        public void remove(int position) {
            PlaylistContentsEditFragment playlistContentsEditFragment = playlistContentsEditFragmentWeakReference.get();
            if (playlistContentsEditFragment != null) {
                // The track is read before the list is rebuilt, so removedTracks and the snackbar
                // get the item at the removed index.
                final Track removedItem = playlistContentsEditFragment.getTrackDataSet().getItems()[position];

                // Create working modified list
                ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(playlistContentsEditFragment.getTrackDataSet().getItems()));
                // Arrays.asList gives a fixed-size list, hence the ArrayList copy before removing.
                tracks.remove(position);

                // The shorter array replaces the items of the same data set; its total is not
                // changed.
                playlistContentsEditFragment.getTrackDataSet().setItems(tracks.toArray(new Track[0]));

                // Created on the first removal and discarded by the save task when it finishes.
                if (playlistContentsEditFragment.removedTracks == null) {
                    playlistContentsEditFragment.removedTracks = new ArrayList<>();
                }

                // Remember the removed track so that it is deleted when the changes are saved
                playlistContentsEditFragment.removedTracks.add(removedItem);
                playlistContentsEditFragment.isAltered = true;
                // When the last track goes, the data set becomes null and isAltered goes back to
                // false. Undo then rebuilds a one-track set from this null state.
                if (playlistContentsEditFragment.getTrackDataSet().getItems() == null || playlistContentsEditFragment.getTrackDataSet().getItems().length == 0) {
                    playlistContentsEditFragment.setTrackDataSet(null);
                    playlistContentsEditFragment.isAltered = false;
                }
                playlistContentsEditFragment.updateActionBar();
                playlistContentsEditFragment.reloadListView();
                // The original index is passed so Undo can insert the track back where it was.
                playlistContentsEditFragment.showRemovedSnackbar(removedItem, position);
            }
        }

    }

    /**
     * A background task that deletes the removed tracks from the playlist and then saves the new order of its
     * remaining tracks.
     */
    private class PlaylistEditTask extends PriorityTask<Void, Void, QobuzError> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            // Starts as success and is replaced by the exception's error enum if a request throws;
            // a throw during the delete also skips the reorder.
            QobuzError error = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            try {
                // Deal with Track removals first
                if (removedTracks != null && removedTracks.size() > 0) {
                    String playlistContentsList = buildTrackIds(EditAction.DELETE);
                    Logger.info(getLogTag(), "deleting tracks having ids : " + playlistContentsList);

                    // Delete the tracks
                    qobuzSession.moveTrackInPlaylist(playlistId, playlistContentsList);
                }

                // Deal with re-ordering of Tracks
                String updateIds = buildTrackIds(EditAction.REORDER);
                Logger.info(getLogTag(), "Reordering playlist with ids : " + updateIds);

                // An empty id list builds an empty string, and then no reorder request is sent.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(updateIds)) {
                    // The boolean result is only logged; error changes only when an exception is
                    // thrown.
                    boolean success = qobuzSession.updateTrackPosition(playlistId, updateIds, "1");
                    Logger.info(getLogTag(), "Reordered playlist : " + success);
                }
            } catch (QobuzException e) {
                e.printStackTrace();
                error = e.getErrorEnum();
            }

            return error;
        }

        /*
         * Method used in order to build a comma separated list of playlist track ids based on the editAction.
         */
        private String buildTrackIds(EditAction editAction) {
            // Joins the playlist track ids with commas and drops the trailing comma. Example: ids
            // 11, 12 and 13 build "11,12,13," and return "11,12,13"; with no tracks it returns an
            // empty string.
            StringBuilder idsBuilder = new StringBuilder();
            // Loop through the items to extract the track identifier for operation
            switch(editAction) {
                case DELETE:
                    for (Track removedItem: removedTracks) {
                        idsBuilder.append(removedItem.getPlaylistTrackID()).append(",");
                    }
                    break;
                case REORDER:
                    // Uses the in-memory array as drops and removals left it, so the server
                    // receives the order shown in the list.
                    final Track[] items = getTrackDataSet().getItems();
                    for (Track track : items) {
                        idsBuilder.append(track.getPlaylistTrackID()).append(",");
                    }
                    break;
            }

            return idsBuilder.length() > 0 ? idsBuilder.toString().substring(0, idsBuilder.length() - 1) : "";
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            // Runs on the main thread after the requests. Clearing isUpdating before
            // updateActionBar brings back the clear Up icon, and the pending removals are dropped
            // whatever the result.
            isUpdating = false;
            if (removedTracks != null) {
                removedTracks.clear();
                removedTracks = null;
            }
            updateActionBar();
            Intent intent = new Intent();
            if (qobuzError == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                QobuzArtistIdStore.getInstance().addId("PlaylistsFragment");
                QobuzArtistIdStore.getInstance().addId("PlaylistContentsFragment");
                intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_edit_success");
            } else {
                // On failure the list is shown again. The menu comes back only while the activity
                // is not finishing, so Save can be tapped again.
                showListView();
                final FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    setHasOptionsMenu(true);
                    getActivity().supportInvalidateOptionsMenu();
                }
                intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_edit_failed");
            }
            // Each save ends with exactly one of the two edit actions being broadcast.
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * An enumeration detailing the possible operations that can be performed on the playlist.
     */
    enum EditAction {
        REORDER,
        DELETE
    }

    /**
     * A click listener for the Undo action of the Snackbar shown when an item is removed. Tapping undo puts
     * the item back into the list.
     */
    private static class UndoRemoveListener implements View.OnClickListener {

        private WeakReference<PlaylistContentsEditFragment> playlistContentsEditFragmentWeakReference;
        /**
         * The index the track had when removed; Undo inserts it there.
         */
        private int position;
        /**
         * Put back into the list on undo and taken out of the pending removals.
         */
        private Track removedTrack;

        UndoRemoveListener(PlaylistContentsEditFragment playlistContentsEditFragment, int position, Track removedTrack) {
            super();
            this.position = position;
            this.removedTrack = removedTrack;
            playlistContentsEditFragmentWeakReference = new WeakReference<>(playlistContentsEditFragment);
        }

        @Override
        public void onClick(View v) {
            PlaylistContentsEditFragment playlistContentsEditFragment = playlistContentsEditFragmentWeakReference.get();
            if (playlistContentsEditFragment != null) {
                if (playlistContentsEditFragment.removedTracks != null) {
                    // List.remove takes out the first element equal to this track, so it is no
                    // longer deleted on save.
                    playlistContentsEditFragment.removedTracks.remove(removedTrack);
                }

                // A null set means the removed track was the last one, so a one-item set is built
                // with only its items set.
                if (playlistContentsEditFragment.getTrackDataSet() == null) {
                    TrackDataSet set = new TrackDataSet();
                    Track[] tracks = new Track[1];
                    tracks[0] = removedTrack;
                    set.setItems(tracks);
                    playlistContentsEditFragment.setTrackDataSet(set);
                    playlistContentsEditFragment.reloadListView();
                } else {
                    List<Track> tracks = new ArrayList<>(Arrays.asList(playlistContentsEditFragment.getTrackDataSet().getItems()));
                    // Inserting at the saved index shifts later tracks up by one. Example:
                    // removing C from [A,B,C,D] at 2 leaves [A,B,D], and undo inserts at 2, giving
                    // [A,B,C,D] again.
                    tracks.add(position, removedTrack);
                    playlistContentsEditFragment.getTrackDataSet().setItems(tracks.toArray(new Track[0]));
                    playlistContentsEditFragment.reloadListView();
                }

                playlistContentsEditFragment.isAltered = true;
                playlistContentsEditFragment.updateActionBar();
            }
        }
    }
}
