package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuActions;
import com.solrovia.playfi.tidal.ui.listeners.OnFavoriteChangedListener;
import com.solrovia.playfi.tidal.ui.listeners.OnLoadMoreListener;
import com.solrovia.playfi.tidal.ui.search.TracksSearchMenuFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment.TrackListType;
import com.solrovia.playfi.tidal.ui.widgets.TidalParameter;
import com.solrovia.playfi.widget.ListItem2;

/**
 * TracksSearchMenuFragment used to display the tracks in a playlist
 */
public class PlaylistContentsFragment extends TracksSearchMenuFragment implements Refreshable,OnFavoriteChangedListener, OnLoadMoreListener{

    String playlistName; //Name of the playlist
    String playlistUuid; //UUID of the playlist
    private String playlistImageUrl; //Url of the image of the playlist
    private boolean isUserPlaylist;  //Whether or not this playlist is a user created playlist
    private PlaylistMenuActions playlistActions; //Handles the playlist options menu actions
    /**
     * Registered in onCreate6 and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;

    /**
     * Called when the fragment is attached to its context.
     *
     * @param activity The context the Fragment is attached to.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Playlist actions are obtained from the attached context and used by the overflow menu
        // items.
        playlistActions = TidalUiManager.getInstance().getTrackLoader(activity);
    }


    @Override
    public void onLoadMore() {
        // Sends task_failed, which PlaylistContentsReceiver treats as a refresh when this playlist
        // is registered.
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.task_failed");
        getBroadcastManager().sendBroadcast(intent);
    }


    /**
     Called when the fragment is being created. Reads the playlist arguments and registers the receiver.
     * @param savedInstanceState - if the fragment is being re-created from a previous saved state,
     *                           this will be the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        // Without arguments the fields stay null or false, and a false isUserPlaylist hides the
        // overflow menu.
        if(args != null) {
            playlistUuid = args.getString("com.solrovia.playfi.tidal.extra.playlist_uuid");
            playlistName = args.getString("com.solrovia.playfi.tidal.extra.playlist_name");
            playlistImageUrl = args.getString("com.solrovia.playfi.tidal.extra.playlist_image_url");
            isUserPlaylist = args.getBoolean("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", false);
        }

        // The playlist is registered only on first creation. On re-creation, the name saved by
        // saveResults replaces the one from the arguments.
        if(savedInstanceState == null) {
            // refresh and PlaylistContentsReceiver reload only while this uuid is registered.
            TidalUiManager.getInstance().getSessionManager().add("PlaylistContentsFragment", playlistUuid);
        }
        else {
            playlistName = savedInstanceState.getString("com.solrovia.playfi.tidal.extra.playlist_name");
        }

        //Intent filter set up for the incomming broadcasts
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.tidal.add_to_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.task_failed");
        intentFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_track_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_track_concurrent_fail");
        intentFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_success");
        //Creates a broadcast receiver and register its intent filter
        receiver = new PlaylistContentsReceiver(this);
        getBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    /**
     * Inflates the Options menu for the playlist, if it is an editable playlist.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        Logger.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        /*
            Only inflate action bar overflow menu for user created playlists with a resultSet loaded
         */
        if (isUserPlaylist && getResultSet() != null) {
            menuInflater.inflate(R.menu.tidal_playlist_actionbar_overflow_menu, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Handles options menu item selections
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean itemSelected = false;
        switch(item.getItemId()) {
            case R.id.action_play:
                if (getResultSet() != null && getResultSet().getTracks() != null) {
                    int count;

                    // Step through tracks until one that allows streaming is found.
                    for (count=0; count < getItemCount(); count++) {
                        final ListItem2 li = getItem2(count);
                        if (li != null && li.getData() instanceof Track && ((Track) li.getData()).isAllowStreaming()) {
                            startTrack(count, li);
                            break;
                        }
                    }

                    // If we step through the whole list above and no track started playback, show an error.
                    if (count >= getItemCount()) {
                        Toast.makeText(getThemedContext(), getResources().getString(R.string.Rhapsody_Playback_Error_String), Toast.LENGTH_SHORT).show();
                    }
                }

                // Only play reports the item as consumed. The playlist actions below fall through
                // to return false.
                itemSelected = true;
                break;

            case R.id.editPlaylist: //Edit the current playlist
                playlistActions.notifyPlaylistSelected(playlistUuid, playlistName, playlistImageUrl, getPlaylistMenuActions());
                break;

            case R.id.renamePlaylist: //Rename the current playlist
                // The etag goes with the rename so it is checked against the current playlist.
                playlistActions.openRenameDialog(getThemedContext(), playlistUuid, playlistName, getResultSet().getETag());
                break;

            case R.id.deletePlaylist: //Delete the current playlist
                playlistActions.openDeleteDialog(getThemedContext(), playlistUuid, playlistName, getResultSet().getETag());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    /**
     * Method called when the playlist is selected to edit the order and name of the playlist
     * @param playlistUuid The UUID of the playlist
     * @param playlistName The name of the playlist
     * @param playlistArtUrl The URL for the playlist artwork
     */
    @Override
    public void onItemSelected(String playlistUuid, String playlistName, String playlistArtUrl) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistUuid);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlistArtUrl);
        intent.setAction("com.solrovia.playfi.tidal.playlist_contents_edit_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Stores the playlist name in the Bundle
     * @param state the bundle to save into
     * @param trackSearchItems passed on to the super class
     */
    @Override
    protected void saveResults(final Bundle state, final String trackSearchItems) {
        // Saved so onCreate6 restores the latest name after re-creation.
        state.putString("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        super.saveResults(state, trackSearchItems);
    }

    @Override
    protected Object getTaskParams() {
        // The bundle keys must match the ones load reads back. The INDEX field keeps the tracks in
        // playlist order.
        final TidalParameter params = (TidalParameter)super.getTaskParams();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.tidal.ui.playlists.extra.playlist_uuid", playlistUuid);
        bundle.putSerializable("com.solrovia.playfi.tidal.ui.playlists.extra.track_order", TrackSortField.INDEX);
        params.setParameter(bundle);
        return params;
    }
    /**
     * Loads the tracks in the given playlist
     * @param tidalManager the TidalManager
     * @return a ResultSet of the tracks
     */
    @Override
    public TrackResultSet loadTracks(TidalManager tidalManager,int offset, int limit, Object dataObject) throws TidalException {
        // dataObject must be the Bundle built in getTaskParams. Tracks are fetched in ascending
        // order for the given offset and limit.
        Bundle bundle = (Bundle)dataObject;
        final String playlistUuid = (String)bundle.getSerializable("com.solrovia.playfi.tidal.ui.playlists.extra.playlist_uuid");
        TrackSortField field = (TrackSortField)bundle.getSerializable("com.solrovia.playfi.tidal.ui.playlists.extra.track_order");
        return tidalManager.getPlaylistTracks(playlistUuid, SortOrder.ASC, field, offset, limit);
    }

    @Override
    protected ContentType2 getContentState() {
        return ContentType2.PLAYLIST;
    }
    /**
     * Returns the playlist UUID.
     */
    @Override
    protected String isSessionActive(){
        return playlistUuid;
    }
    /**
     * Returns the playlist Image url.
     */
    @Override
    protected String getContainerImageUrl(){
        return playlistImageUrl;
    }
    /**
     * Returns the playlist name.
     */
    @Override
    protected String getContainerName(){
        return playlistName;
    }
    /**
     * Returns the playlist list type.
     */
    @Override
    protected TrackListType getListType() {
        return TrackListType.TYPE_PLAYLIST;
    }
    /**
     * Menu containing only the Play button
     *
     */
    @Override
    protected int getMenuResId()
    {
        // The edit subclass inflates only this menu.
        return R.menu.tidal_search_play_menu;
    }

    /**
     * Consulted by PlaylistContentsReceiver. The edit subclass returns false.
     */
    boolean shouldHandleEvents()
    {
        return true;
    }

    @Override
    protected String getHeaderLine1() {
        return playlistName;
    }

    @Override
    protected boolean isHeaderVisible(){
        return true;
    }

    @Override
    protected boolean shouldShowHeaderArt(){
        return false;
    }
    /**
     * Returns the header image url.
     */
    @Override
    protected String getHeaderBackgroundUrl(){
        return playlistImageUrl;
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_PlaylistContents;
    }

    /**
     * No action bar title needs to be shown since the header is displayed
     * @return an empty string ""
     */
    @Override
    protected CharSequence getActionBarTitle() {
        // Empty because the header already shows the playlist name.
        return "";
    }

    @Override
    protected boolean isHomeAsUpEnabled(){
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar(){
        return true;
    }
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.playlist_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.playlist_tracks_success";
    }

    /**
     * Unregisters the BroadcastReceiver
     */
    @Override
    public void onDestroy() {
        getBroadcastManager().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Reloads only while this playlist's uuid is registered.
        if(TidalUiManager.getInstance().getSessionManager().removeIfContains("PlaylistContentsFragment", playlistUuid)){
            setResultSet(null);
            reloadListView();
        }
    }

    @Override
    public void onFavoriteChanged() {
    }

    @Override
    public String getLogTag() {
        return "TidalPlaylistContentsFragment";
    }

    @Override
    protected OnFavoriteChangedListener getPlaylistMenuActions() {
        return this;
    }

    @Override
    protected boolean isQueueMode()
    {
        return true;
    }



}
