/*
 * Lets the user edit one playlist's tracks: LoadTracksTask fetches every page of the playlist in
 * the background and broadcasts the combined result set, which getResultCode merges into resultSet
 * and buildItems turns into draggable, deletable rows. resultSet is the single shared track list,
 * and removeTrack and reorderTracks rewrite it in place and rebuild the rows. saveResults,
 * restoreResults and getSavedResult carry it across state saves. Swiping a row broadcasts a
 * request for a delete confirmation instead of deleting directly, and ReorderTracksTask sends a
 * new track order to the service and announces acceptance by broadcast. onAttach must set
 * rhapsodyApi before any task runs.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class PlaylistContentsEditFragment extends ItemListFragment {
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        // Broadcast action LoadTracksTask sends when loading fails, with only the error code as an
        // extra.
        return "com.solrovia.playfi.rhapsody.edit_playlists_tracks_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        // Broadcast action LoadTracksTask sends on success, carrying the whole fetched set under
        // the ResultSet extra.
        return "com.solrovia.playfi.rhapsody.edit_playlists_tracks_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.Rdio_No_More_Data;
    }

    private final String logTag5 = PlaylistContentsEditFragment.class.getSimpleName();

    /**
     * All tracks loaded so far for this playlist, in display order; null until the first result
     * arrives or a saved state is restored. reorderTracks can leave null slots in it, which
     * buildItems and removeTrack skip.
     */
    private RhapsodyTrackResultSet resultSet;

    /**
     * Assigned on every attach; both background tasks call it from doInBackground, so it must be
     * set before either executes.
     */
    private RhapsodyService rhapsodyApi;

    /**
     * Taken from the fragment arguments; used as the action bar title and passed along in swipe
     * delete requests.
     */
    private String playlistName;

    /**
     * Gets this fragment as owner and is attached to the list in createContentView.
     */
    private final DragSortListView.DropListener dropListener = new PlaylistReorderListener(this);

    /**
     * Playlist whose tracks are loaded and edited; package-visible and read from the arguments in
     * onCreate.
     */
    String playlistId;

    @Override
    public String getLogTag() {
        return "RhapsodyPlaylistContentsEditFragment";
    }

    @Override
    protected void saveResults(final Bundle outState, final String keyPrefix) {
        // Only the track set is saved, under the prefix the base class supplies; playlistId and
        // playlistName come back from the arguments in onCreate.
        outState.putSerializable(keyPrefix, resultSet);
    }

    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String keyPrefix) {
        // Yields null when nothing was saved under the key, which leaves resultSet empty until a
        // load result arrives.
        resultSet = (RhapsodyTrackResultSet) savedInstanceState.getSerializable(keyPrefix);
    }

    @Override
    public void onAttach(final Context context) {
        Logger.debug(logTag5, "onAttach this [" + this + "]");
        super.onAttach(context);
        rhapsodyApi = RhapsodyService.getInstance();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both playlistId and playlistName stay null, and LoadTracksTask then
        // passes a null id to getPlaylistTracks.
        Bundle extras = getArguments();
        if (extras != null) {
            playlistId = extras.getString("com.solrovia.playfi.rhapsody.extra.playlist_id");
            playlistName = extras.getString("com.solrovia.playfi.rhapsody.extra.playlist_name");
        }
    }

    @Override
    protected View createContentView(final Context context,
                                     final ViewGroup container,
                                     final Bundle savedInstanceState) {
        View contentView = super.createContentView(context, container, savedInstanceState);
        DragSortListView listView;

        // The cast throws ClassCastException unless getListView returns a DragSortListView;
        // registering dropListener here is what lets drops reach PlaylistReorderListener.
        listView = (DragSortListView) getListView();
        listView.setDropListener(dropListener);
        return contentView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // offset and limit come from the base class, but the task keeps paging past limit until
        // the playlist is exhausted.
        return new LoadTracksTask(offset, limit);
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Re-sends the same intent, extras included, under the load-failure action.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Merges a successful load into resultSet and returns how many tracks that load brought; e.g.
     * 20 held plus an incoming 7 gives a 27-track set and a return of 7.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        int resultCnt = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyTrackResultSet) {
            RhapsodyTrackResultSet tempResultSet = (RhapsodyTrackResultSet) intent.getSerializableExtra("ResultSet");
            if (resultSet != null) {
                // A fresh set is built so the offset follows the newest load while the tracks are
                // the old ones followed by the new ones in one new array.
                RhapsodyTrackResultSet combinedResultSet = new RhapsodyTrackResultSet();
                combinedResultSet.setOffset(tempResultSet.getOffset());
                combinedResultSet.setTracks(
                        (RhapsodyTrack[]) org.apache.commons.lang3.ArrayUtils.addAll(resultSet.getTracks(),
                                                                                   tempResultSet.getTracks()));
                resultSet = combinedResultSet;
            } else {
                resultSet = tempResultSet;
            }
            // A payload that is not a RhapsodyTrackResultSet, or one with a null track array,
            // counts as zero tracks.
            resultCnt = tempResultSet.getTracks() != null ? tempResultSet.getTracks().length : 0;
        }
        return resultCnt;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        TextView textView;

        textView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        textView.setText(R.string.No_Songs_Found);
        return textView;
    }

    /**
     * Removes the track at the given position from the result set, or asks for the
     * editor to be closed when the playlist holds a single track.
     *
     * @param trackId       the id of the removed track; nothing happens when it is empty
     * @param trackPosition the position that the track was at in the playlist
     */
    public void removeTrack(final String trackId, final int trackPosition) {
        // trackId is only checked for being non-empty; which track is removed is decided by
        // trackPosition alone.
        if (resultSet == null || TextUtils.isEmpty(trackId)) {
            return;
        }
        // Removing the only track would empty the playlist, so the pop action is broadcast instead
        // and resultSet is left as it is.
        if ((resultSet.getTracks() != null) && resultSet.getTracks().length == 1) {
            Intent myIntent = new Intent();
            myIntent.setAction("com.solrovia.playfi.rhapsody.pop_playlist_edit_fragment");
            getBroadcastManager().sendBroadcast(myIntent);
        } else {
            RhapsodyTrack[] tracksArray = resultSet.getTracks();
            List<RhapsodyTrack> trackList = new ArrayList<>();
            if (tracksArray != null) {
                for (int i = 0; i < tracksArray.length; i++) {
                    // Drops null slots as well as the index trackPosition; e.g. [A, B, C] with
                    // position 1 becomes [A, C], and a position out of range removes only nulls.
                    if (tracksArray[i] == null || i == trackPosition) {
                        continue;
                    }
                    trackList.add(tracksArray[i]);
                }
            }
            resultSet.setTracks(trackList.toArray(new RhapsodyTrack[trackList.size()]));
            // Rows are rebuilt from the whole set, so row positions match the new array.
            List<ListItem2> dataSet = new ArrayList<>(buildItems(resultSet));
            setItems(dataSet);
        }
    }

    private class LoadTracksTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int limit;
        /**
         * Advances by each page's length as pages arrive, so each request asks for the page after
         * the last one received.
         */
        private int offset;
        private boolean hasMore;
        /**
         * Every page fetched by this run; it is broadcast only on success, so a failure part way
         * discards the pages already fetched.
         */
        private RhapsodyTrackResultSet accumulated;

        LoadTracksTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
            this.hasMore = true;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(final Void... params) {
            RhapsodyErrorCode rhapsodyErrorCode = RhapsodyErrorCode.SUCCESS;
            accumulated = new RhapsodyTrackResultSet();
            try {
                // Loops until a page is null or its length is not exactly 20; e.g. a 47-track
                // playlist from offset 0 takes pages of 20, 20 and 7 and ends at offset 47, while
                // exactly 40 tracks need a third call whose empty or null page ends the loop.
                do {
                    RhapsodyTrackResultSet results = rhapsodyApi.getPlaylistTracks(
                            playlistId,
                            offset,
                            limit);
                    if (results == null || results.getTracks() == null) {
                        break;
                    }

                    RhapsodyTrack[] tracks = results.getTracks();
                    if (accumulated.getTracks() == null) {
                        accumulated.setTracks(tracks);
                    } else {
                        // Each later page is appended by building a new set whose array holds the
                        // earlier tracks then this page's.
                        RhapsodyTrackResultSet combinedResultSet = new RhapsodyTrackResultSet();
                        combinedResultSet.setTracks(
                                (RhapsodyTrack[]) org.apache.commons.lang3.ArrayUtils.addAll(accumulated.getTracks(), tracks));
                        accumulated = combinedResultSet;
                    }

                    int resultCnt = tracks != null ? tracks.length : 0;

                    offset += resultCnt;
                    // a page shorter than 20 tracks is the last one
                    if (20 != resultCnt) {
                        // The test compares with 20, not limit, so the loop's end depends only on
                        // page length.
                        hasMore = false;
                    }
                } while (hasMore);

            } catch (RhapsodyException e) {
                // A service error on any page stops the loop and becomes the task's result.
                rhapsodyErrorCode = e.getErrorEnum();
            }
            return rhapsodyErrorCode;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode error) {
            // NoMoreData is always true here because this task has already read to the end of the
            // playlist.
            if (error == RhapsodyErrorCode.SUCCESS) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getSecondActionName());
                resultIntent.putExtra("ResultSet", accumulated);
                resultIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(resultIntent);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.setAction(getFirstActionName());
                resultIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", error);
                getBroadcastManager().sendBroadcast(resultIntent);
            }
        }
    }

    /**
     * Sends a full track order for a playlist to the service and reports acceptance by broadcast;
     * it does not change resultSet itself.
     */
    class ReorderTracksTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        /**
         * The service's answer, read only when doInBackground ended with SUCCESS.
         */
        private boolean success;
        private final String playlistId;
        private final String[] trackOrder;

        ReorderTracksTask(final String playlistId, final String[] trackOrder) {
            this.playlistId = playlistId;
            this.trackOrder = trackOrder;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(final Void... params) {
            RhapsodyErrorCode code = RhapsodyErrorCode.SUCCESS;
            try {
                success = rhapsodyApi.reorderPlaylistTracks(playlistId, trackOrder);
            } catch (RhapsodyException e) {
                code = e.getErrorEnum();
            }

            return code;
        }

        @Override
        protected void onPostExecute(final RhapsodyErrorCode error) {
            // Three outcomes: SUCCESS with true broadcasts the order, SUCCESS with false does
            // nothing, and an error only calls showList so the progress bar is hidden and the list
            // shown.
            if (error == RhapsodyErrorCode.SUCCESS) {
                if (success) {
                    Intent reorderSuccess = new Intent();
                    reorderSuccess.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_order", trackOrder);
                    reorderSuccess.setAction("com.solrovia.playfi.rhapsody.reorder_playlist_success");
                    getBroadcastManager().sendBroadcast(reorderSuccess);
                }
            } else {
                showList();
            }
        }
    }

    /**
     * Rearranges resultSet to follow trackOrder, an array of track ids, then rebuilds the rows and
     * shows the list; e.g. tracks [A, B, C] with order [C, A, B] become [C, A, B]. resultSet must
     * be non-null. Each id takes the first matching track, so an id with no match leaves a null
     * slot that buildItems skips, and a repeated id places the same track twice.
     */
    public void reorderTracks(final String[] trackOrder) {

        RhapsodyTrack[] tracks = resultSet.getTracks();
        RhapsodyTrack[] list = new RhapsodyTrack[trackOrder.length];
        for (int i = 0; i < trackOrder.length; i++) {
            for (RhapsodyTrack track : tracks) {
                if (track == null) {
                    continue;
                }
                if (trackOrder[i].contentEquals(track.getId())) {
                    list[i] = track;
                    break;
                }
            }
        }

        resultSet.setTracks(list);
        List<ListItem2> dataSet = new ArrayList<>(buildItems(resultSet));
        setItems(dataSet);
        // showList hides the progress bar and shows the list, reversing showLoading.
        showList();
    }

    /**
     * Does nothing when the fragment has no view, such as before its view is created or after it
     * is destroyed.
     */
    private void showList() {
        View mainView = getView();
        if (mainView == null) {
            Logger.debug(logTag5,
                "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }
        View progressBar = mainView.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.GONE);
        View listContainer = mainView.findViewById(R.id.list_view_container);
        listContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showList, with the same skip when there is no view; package-visible for
     * callers in this package.
     */
    final void showLoading() {
        View mainView = getView();
        if (mainView == null) {
            Logger.debug(logTag5,
                    "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }
        View progressBar = mainView.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        View listContainer = mainView.findViewById(R.id.list_view_container);
        listContainer.setVisibility(View.GONE);
    }

    /**
     * A swipe never deletes directly: it broadcasts a confirmation request with task type 2 and
     * the playlist, track and position, and returns true to mark the swipe handled. Rows whose
     * data is not a TrackTag return false.
     */
    @Override
    protected boolean onItemSwipe(final ListItem2 item, int position) {
        Object object = item.getData();

        if (object instanceof TrackTag) {
            TrackTag data = (TrackTag) object;
            Intent deleteConfirmIntent = new Intent();
            deleteConfirmIntent.setAction("com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment");
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 2);
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", data.trackName);
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", data.trackId);
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", position);
            deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
            // The size-one flag is added only when this is the last row, and is absent rather than
            // false otherwise.
            if (getItemCount() == 1) {
                deleteConfirmIntent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", true);
            }
            getBroadcastManager().sendBroadcast(deleteConfirmIntent);

            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_list;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent,
                               final View view,
                               final int position,
                               final long id,
                               final ListItem2 item) {
        // Click does nothing
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlistName;
    }

    @Override
    protected Drawable getActionBarBackground() {
        // A transparent drawable, so no background colour is drawn behind the action bar.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected Object getSavedResult() {
        return resultSet;
    }

    /**
     * Makes one row per non-null track with the name as title, "artist / album" as label, the
     * small track image URL as tag and a TrackTag as data; e.g. a track by Artist on Album gets
     * the label "Artist / Album". Any argument other than a RhapsodyTrackResultSet throws
     * IllegalStateException, and each track needs an artist and an album for the label.
     */
    @Override
    protected List<ListItem2> buildItems(final Object resultSet) {
        if (!(resultSet instanceof RhapsodyTrackResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type "
                    + "other than RhapsodyTrackResultSet");
        }
        List<ListItem2> listItems = new ArrayList<>();
        RhapsodyTrackResultSet data = (RhapsodyTrackResultSet) resultSet;
        RhapsodyTrack[] tracks = data.getTracks();

        if (tracks != null) {
            for (RhapsodyTrack track : tracks) {
                if (track == null) {
                    continue;
                }
                String name = track.getName();
                String trackId = track.getId();
                StringBuilder label = new StringBuilder().append(track.getArtist().getName())
                                                         .append(" / ")
                                                         .append(track.getAlbum().getName());
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_DELETE_DRAG);
                listItem.setTitle(name);
                listItem.setLabel(label.toString());
                listItem.setTag(RhapsodyImageUrls.buildImageUrl(trackId,
                                                                RhapsodyImageUrls.ImageType.TYPE_TRACK,
                                                                RhapsodyImageUrls.ImageSize.SIZE_SMALL));
                listItem.setData(new TrackTag(trackId, name));
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    /**
     * Row payload that onItemSwipe reads to fill the delete request with the track's id and name.
     */
    static class TrackTag {
        final String trackId;
        private final String trackName;

        public TrackTag(final String trackId, final String trackName) {
            this.trackId = trackId;
            this.trackName = trackName;
        }
    }

    /**
     * Page size offered to the base class; LoadTracksTask's last-page test uses the same 20.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }
}
