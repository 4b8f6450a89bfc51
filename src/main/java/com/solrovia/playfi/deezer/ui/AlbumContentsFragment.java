/*
 * Shows the tracks of one Deezer album, with a header and a favorite option in the options menu.
 * onCreate reads the album id, name, art URLs, artist name and favorite flag from the fragment
 * arguments. The header getters and createRequestParameter then hand these to
 * BaseTrackListFragment for display and loading. The favorite item is shown only once tracks are
 * loaded, and it is refreshed through invalidations in getResultCode. Removing a favorite first
 * broadcasts a confirmation request. The confirmed removal comes back through the
 * AlbumContentsReceiver that createContentView registers and onDestroyView unregisters, so those
 * two calls must stay paired.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.deezer.ui.content.RequestParameter;
import com.solrovia.playfi.deezer.ui.favorites.DeezerFavoriteMenuHelper;
import com.solrovia.playfi.sdk.player.ContentType2;

/**
 * This class is responsible for handling all tasks and UI interactions involving
 * managing a list of tracks contained in a single Album.
 */
public class AlbumContentsFragment extends BaseTrackListFragment implements Refreshable {
	/**
	 * Defaults to 0 when the argument is missing. It is the request parameter, the container id
	 * and the favorite key, and AlbumContentsReceiver reads it directly, so it stays
	 * package-private.
	 */
	long albumId;

	/**
	 * The "album name" that contextualizes the list of tracks.  Because each
	 * Fragment instance is a list of tracks targeted at a particular album,
	 * this "album name" is the album display name
	 */
	String albumName;

    /**
     * Any of these three may be null when the matching argument was not supplied.
     */
    private String albumImageUrl;
    private String albumBackgroundImageUrl;
    private String artistName;

    /**
     * The same instance must be passed to unregisterReceiver; a new receiver is created each time
     * the content view is built.
     */
    private BroadcastReceiver filterReceiver;

    /**
     * Set in onAttach, so it is ready before the menu is prepared. AlbumContentsReceiver also
     * calls it when a confirmed removal arrives.
     */
    DeezerFavoriteMenuHelper albumActions;

    /**
     * Indicates whether the currently selected album has been favorited
     */
    boolean isFavorited;

    /**
     * Reference to Option Menu "favorite" item so that it can be updated when a menu
     * is prepared.
     */
    MenuItem favoriteMenuItem;


    @Override
    protected String getHeaderBackgroundUrl() {
        // Falls back to the cover art when there is no separate background, for example a null
        // background URL with a cover URL gives the cover URL.
        return albumBackgroundImageUrl == null ? albumImageUrl : albumBackgroundImageUrl;
    }

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.ALBUM;
    }

    @Override
    protected String getHeaderArtUrl() {
        return albumImageUrl;
    }

    @Override
    protected String getHeaderLine2() {
        return artistName;
    }

    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.ALBUM;
    }

    @Override
    protected String getHeaderLine1() {
        return albumName;
    }

    @Override
    public void onDestroyView() {
        //unregister custom filters when the view is destroyed
        getBroadcastManager().unregisterReceiver(filterReceiver);
        super.onDestroyView();
    }

    @Override
    protected Object createRequestParameter() {

        // The cast assumes the base class builds a RequestParameter, which this override then
        // narrows to the album.
        RequestParameter requestParameter = (RequestParameter) super.createRequestParameter();

        // The boxed album id is what the ALBUM tracks provider receives as its request parameter.
        requestParameter.setParameter((Long) albumId);

        return requestParameter;
    }

    @Override
    protected String getContainerId() {
        return String.valueOf(albumId);
    }

    @Override
    protected String getContainerTitle() {
        return albumImageUrl;
    }

    @Override
    protected String getContainerType() {
        return albumName;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_ALBUM;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return albumName;
    }

    @Override
    protected int getMenuResId(){
        return R.menu.deezer_albums_options_menu;
    }

    @Override
    protected View createContentView(Context context, ViewGroup root, Bundle savedInstanceState) {
        View result = super.createContentView(context, root, savedInstanceState);

        //listen for custom broadcasts about deleting the album and favorite album updates
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.launch_delete_album_task");
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_albums");

        // The receiver keeps a reference to this fragment, so it must be unregistered in
        // onDestroyView to stop broadcasts reaching a destroyed view.
        filterReceiver = new AlbumContentsReceiver(this);
        getBroadcastManager().registerReceiver(filterReceiver, filter);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.addToFavorite: {

                // The item's current title decides the path. If it reads Remove_From_Favorites,
                // removal is confirmed first; any other title starts the favorite update at once.
                if (item.getTitle().toString().equals(getString(R.string.Remove_From_Favorites))) {
                    //ask for confirmation before deleting the album
                    Intent deletePlaylistIntent = new Intent("com.solrovia.playfi.deezer.launch_alert_dialog");
                    deletePlaylistIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Album));
                    // The album name is substituted into the localized message; a null name is
                    // formatted as the text "null".
                    String Delete_Album_text = String.format(getString(R.string.Album_Delete_Message), albumName);
                    deletePlaylistIntent.putExtra("alert_dialog_message", Delete_Album_text);
                    deletePlaylistIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                    deletePlaylistIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
                    // ConfirmClickListener maps this task to the launch_delete_album_task
                    // broadcast, which AlbumContentsReceiver turns into startFavoriteUpdate.
                    deletePlaylistIntent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_ALBUM_CONTENT);
                    getBroadcastManager().sendBroadcast(deletePlaylistIntent);
                } else {
                    // Passes the current favorite flag and the selected item so the helper can act
                    // on this album's state and menu entry.
                    albumActions.startFavoriteUpdate(albumId, albumName, isFavorited, item,
                            DeezerFavoriteMenuHelper.FavoriteType.ALBUM, getActivity());
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach so that onPrepareOptionsMenu and the receiver always find a helper.
        albumActions = DeezerSingleton.getInstance().getArtistLoader(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        if (this.getArguments() != null) {
            Bundle fragArgs =  this.getArguments();
            // Missing arguments leave the id at 0 and the favorite flag at false, and the strings
            // become null.
            albumId =   fragArgs.getLong("com.solrovia.playfi.deezer.extra.album_id");
            albumName = fragArgs.getString("com.solrovia.playfi.deezer.extra.album_name");
            albumImageUrl = fragArgs.getString("com.solrovia.playfi.deezer.extra.album_image_url");
            albumBackgroundImageUrl = fragArgs.getString("com.solrovia.playfi.deezer.extra.album_background_image_url");
            artistName = fragArgs.getString("com.solrovia.playfi.deezer.extra.artist_name");
            isFavorited = fragArgs.getBoolean("com.solrovia.playfi.extra.is_favorited_album");
        }
    }

    @Override
    public void refresh() {
        // Reloads only when the session's remove for this fragment's key returns true and tracks
        // are already cached. Clearing the tracks first makes reloadListView fetch again instead
        // of reusing the old list.
        if(DeezerSingleton.getInstance().getSession().remove("AlbumContentsFragment") &&
                ((DeezerResultsViewModel) viewModel).tracks != null) {
            //clear the tracks so the album view gets reloaded
            ((DeezerResultsViewModel) viewModel).tracks = null;
            reloadListView();
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        if (getActivity() != null) {
            // Invalidating the options menu makes onPrepareOptionsMenu run again, so the favorite
            // item reflects whether tracks are now present.
            getActivity().supportInvalidateOptionsMenu();
        }
        int resultCount = super.getResultCode(intent);
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        return resultCount;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.addToFavorite);

        //set the correct option name based on whether the album has been favorited
        if(item != null){
            // Cached so AlbumContentsReceiver can pass the same item to startFavoriteUpdate after
            // a confirmed removal.
            favoriteMenuItem = item;
            if(((DeezerResultsViewModel) viewModel).tracks != null) {
                item.setVisible(true);
                // The item is shown but disabled before it is handed to startFavoriteLookup for
                // this album.
                item.setEnabled(false);
                albumActions.startFavoriteLookup(albumId, item, DeezerFavoriteMenuHelper.FavoriteType.ALBUM, getActivity());
            } else {
                // Before any tracks are loaded the favorite option is hidden entirely.
                item.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean hidesAlbumLink() {
        //don't show the album link on the album's own contents page
        return true;
    }

    @Override
    protected String getSecondActionName() {
        // Broadcast action used for failed album track loads.
        return "com.solrovia.playfi.deezer.album_tracks_fail";
    }

    @Override
    protected String getFirstActionName() {
        // Broadcast action used for successful album track loads.
        return "com.solrovia.playfi.deezer.album_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerAlbumContentsFragment";
    }
}
