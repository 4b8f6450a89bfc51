package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit screen for a playlist's tracks. Rows can be dragged to reorder and swiped to delete, and
 * taps are ignored. Besides the receiver from the parent class, it listens for a concurrent move
 * failure.
 */
public class PlaylistTrackEditFragment extends PlaylistContentsFragment {


    private DragSortListView dragListView;
    /**
     * Registered in onCreate6 and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver9;
    //This listener listens for a drag and drop event and reorders the list appropriately
    private final DragSortListView.DropListener
        dropListener = new TrackReorderListener(this);

    /**
     * Returning false makes PlaylistContentsReceiver skip its refresh on task failure, add, track
     * delete and rename, so the list being edited is not reloaded underneath the user. The
     * concurrent delete failure and playlist deletion branches do not check this flag and still
     * apply here.
     */
    @Override
    protected boolean shouldHandleEvents()
    {
        return false;
    }

    /**
     * Swaps the list for the progress bar. Does nothing while getView() is null, that is before
     * the view exists or after it is destroyed.
     */
    final void showLoadingIndicator()
    {
        final View view = getView(); //check if fragment is visible
        if(view == null)
        {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        view.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.list_view_container).setVisibility(View.GONE);
    }

    /**
     * Counterpart of showLoadingIndicator, with the same null-view guard.
     */
    private void showListContainer()
    {
        final View view = getView(); //check if fragment is visible
        if(view == null)
        {
            Logger.debug(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        view.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.list_view_container).setVisibility(View.VISIBLE);
    }

    /* Unregister the BroadcastReceiver */
    @Override
    public void onDestroy() {
        getBroadcastManager().unregisterReceiver(receiver9);
        super.onDestroy();
    }

    /* Clear the drop listener */
    @Override
    public void onDestroyView() {
        // Clearing the drop listener removes the list view's reference to this fragment's reorder
        // listener.
        if (dragListView != null) {
            dragListView.setDropListener(null);
        }
        super.onDestroyView();
    }
    /**
     * Creates a list of all the tracks required to display in its list
     *
     * @param listDataSet The data set needed to build the items.
     * @return the list of items to populate the ListView
     */
    @Override
    protected List<ListItem2> buildItems(Object listDataSet) {
        // A null data set also fails this instanceof check and throws.
        if(!(listDataSet instanceof TrackResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than TrackResultSet");
        }
        final List<ListItem2> items = new ArrayList<ListItem2>();
        final Track[] tracks = ((TrackResultSet) listDataSet).getTracks();

        // A null track array gives an empty list. Null entries are skipped, so item positions then
        // no longer match array indices.
        final int tracksSize = tracks!=null?tracks.length: 0;

        for (int i=0; i < tracksSize; i++) {
            final Track track = tracks[i];
            if (track != null) {
                final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_COUNT_TEXT_SUBTEXT_DELETE_DRAG);
                item.setTitle(track.getTitle());
                item.setLabel(track.getArtistsName());
                item.setData(track);
                items.add(item);
            }
        }
        return items; //Return a list of all the items
    }
    /**
     Called when the fragment is being created. Registers the receiver for concurrent move failures.
     * @param savedInstanceState - if the fragment is being re-created from a previous saved state,
     *                           this will be the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intent filter set up for the incomming broadcasts
        IntentFilter intentFilter = new IntentFilter();
        // Only the move failure action is added here. The other actions come through the receiver
        // registered in super.onCreate6.
        intentFilter.addAction("com.solrovia.playfi.tidal.move_tracks_playlist_concurrent_fail");
        //Creates a broadcast receiver and register its intent filter
        receiver9 = new MoveTracksFailReceiver(this);

        getBroadcastManager().registerReceiver(receiver9, intentFilter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_dragsort_list;
    }

    /**
     Inflates the view for the fragment.
     * @param inflater the Context used to create the view.
     * @param container the parent view of the fragment.
     * @param savedInstanceState - if the fragment is being re-created from a previous saved state,
     *                           this will be the state.
     * @return View that is displaying the playlist tracks
     */
    @Override
    protected View createContentView(final Context inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.createContentView(inflater, container, savedInstanceState);

        // The cast requires the layout from getLayoutId2 to supply a DragSortListView as the list
        // view.
        dragListView = ((DragSortListView)getListView());

        dragListView.setDropListener(dropListener);//Drop listener handles all the list reordering

        return view;
    }

    /**
     Removes the track at a given position from the list of items on the fragment.
     * @param pos the position of the track
     * @param eTag the newly generated etag that the server returned
     */
    public void removeTrack(final int pos, final String eTag) {
        // Missing tracks, an empty eTag or an out-of-range position are ignored without any
        // change. A new eTag is required because it replaces the stored one.
        if(getResultSet() == null || getResultSet().getTracks() == null || TextUtils.isEmpty(eTag) || pos < 0 || pos >=getResultSet().getTracks().length)
        {
            return;
        }

        // Removing the only remaining track would empty the playlist, so the edit screen is popped
        // instead and the result set is left untouched.
        if (getResultSet().getTracks().length == 1) { //If the deleted track was the last track, go back to the tidal playlist
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.tidal.pop_playlist_edit_fragment");
            getBroadcastManager().sendBroadcast(intent);
        } else {
            final Track[] tracks = getResultSet().getTracks();

            // The new etag is stored first, so the next swipe sends the latest one with its
            // request.
            getResultSet().setEtag(eTag);
            // Arrays.asList is fixed-size, so it is copied before remove(int) drops by index. For
            // example, [A, B, C] with pos 1 becomes [A, C].
            final ArrayList<Track> tempList = new ArrayList<Track>(Arrays.asList(tracks));
            tempList.remove(pos);
            final Track[] trackList = tempList.toArray(new Track[tempList.size()]);
            getResultSet().setTracks(trackList);
            //build new ListItem and reset the items in the list
            List<ListItem2> listItem2List = new ArrayList<>(buildItems(getResultSet()));
            setItems(listItem2List);
        }
    }

    /**
     * Requests the playlist task dialog for removing the given track from the playlist
     * @param listItem the ListItem of the track.
     * @param trackPosition the position of the track.
     */
    @Override
    protected boolean onItemSwipe(ListItem2 listItem, int trackPosition) {
        // Rows without a Track return false, meaning the swipe is not handled.
        Object dataObj = listItem.getData();
        if(!(dataObj instanceof Track)){
            return false;
        }
        Track track = (Track) dataObj;
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 2);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistUuid);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", track.getTitle());
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", track.getId());
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_track_position", trackPosition);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        // The etag sent here is the one held now. removeTrack later stores the one the server
        // returns.
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", getResultSet().getETag());
        getBroadcastManager().sendBroadcast(intent);
        return true;
    }
    /**
     Reorganizes the given tracks to the contents of the given track order. The track order is the single source of truth in
     * this case.
     * @param trackOrder an array containing the order of the track
     */
    public void reorderTracks(final String[] trackOrder) {
        // trackOrder and its entries must be non-null, and so must the tracks array. The result
        // has trackOrder's length. An id with no match leaves a null slot, which buildItems skips,
        // and tracks absent from the order are dropped. For example, ids [5, 7, 9] with order
        // ["9", "5", "7"] give [9, 5, 7].
        if (getResultSet() != null) {
            final Track[] tracks = getResultSet().getTracks();

            final Track[] reorderedTracks = new Track[trackOrder.length];
            for (int i = 0; i < trackOrder.length; ++i) {
                for (final Track track : tracks) {
                    // Ids are compared as text because the order holds strings. The first matching
                    // track wins.
                    if (track != null && trackOrder[i].contentEquals(String.valueOf(track.getId()))) {
                        reorderedTracks[i] = track;
                        break;
                    }
                }
            }
            getResultSet().setTracks(reorderedTracks);
            //build new ListItem and reset the items in the list
            List<ListItem2> listItem2List = new ArrayList<>(buildItems(getResultSet()));
            setItems(listItem2List);
            // Shows the list again in case showLoadingIndicator hid it while the move was pending.
            showListContainer(); //Display the loaded contents
        }
    }

    /**
     * Clicks on the tracks are ignored while editing.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {}

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.playlist_edit_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.playlist_edit_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "TidalPlaylistContentsEditFragment";
    }

    /**
     * Inflates only the menu returned by showNowPlaying().
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // super is not called, so the parent's playlist overflow menu never appears here. A
        // negative value means no menu.
        final int menuLayout = getMenuResId();
        if(menuLayout >= 0) {
            inflater.inflate(menuLayout, menu);
        }
    }

    /**
     * Task that sends a reordering of the tracks of a user created playlist
     */
    class ReorderTracksTask extends PriorityTask<Void,Void,TidalErrorCode>{
        private final String playlistUuid;
        private final String playlistName;
        private final String playlistImageUrl;
        private final TrackResultSet trackResultSet;
        private final String[] trackOrder;
        private String newEtag;

        /**
         * Simple constructor
         * @param trackResultSet A track result set with the etag held inside
         * @param playlistUuid the Playlist UUID
         * @param playlistName the Playlist Name
         * @param imageUrl the Playlist image url
         * @param trackOrder An array containing the order track ids
         */
        ReorderTracksTask(final TrackResultSet trackResultSet, final String playlistUuid, final String playlistName, String imageUrl, final String[] trackOrder) {
            this.playlistUuid = playlistUuid;
            this.playlistName = playlistName;
            this.playlistImageUrl = imageUrl;
            this.trackOrder = trackOrder;
            this.trackResultSet = trackResultSet;
        }
        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode err = TidalErrorCode.SUCCESS;
            try{
                // Any TidalException becomes its error code. Other exceptions are not caught here.
                newEtag = tidalService.moveTrackInPlaylist(playlistUuid, Integer.parseInt(playlistName), Integer.parseInt(playlistImageUrl), trackResultSet.getETag());
            }catch (TidalException ex){
                err = ex.getErrorEnum();
            }
            return err;
        }

        @Override
        protected void onPostExecute(TidalErrorCode err) {

            // On success with an empty new etag, nothing is broadcast and the list container is
            // not shown again.
            if(err==TidalErrorCode.SUCCESS) {
                if (!TextUtils.isEmpty(newEtag)) {
                    // The etag is updated on the result set the task was given before the success
                    // broadcast goes out.
                    trackResultSet.setEtag(newEtag);
                    final Intent newIntent = new Intent();
                    // The order travels with the success broadcast.
                    newIntent.putExtra("com.solrovia.playfi.tidal.extra.playlist_track_order", trackOrder);
                    newIntent.setAction("com.solrovia.playfi.tidal.reorder_playlist_success");
                    getBroadcastManager().sendBroadcast(newIntent);
                }
            }else if (err == TidalErrorCode.PLAYFI_TIDAL_CONCURRETN_PLAYLIST_MODIFICATION) {
                // Becomes the move failure action that receiver9 listens for.
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.move_tracks_playlist_concurrent_fail");
                getBroadcastManager().sendBroadcast(intent);
            }else{
                // Any other error just redisplays the list as it stands.
                showListContainer();
            }
        }
    }


}
