/*
 * Shows the tracks of one album in the shared track-list screen, filling the base class's hooks
 * with the album id, art, name and artist read from the fragment arguments in onCreate.
 * getTaskParams places the album id in the list parameter, and fetchTracks passes it with each
 * page's offset and limit to getAlbumDetails. Once the first page has loaded, the options menu is
 * rebuilt so the album menu can appear. Opening that menu starts a favorite-state lookup that
 * closing it cancels, and a receiver lives from createContentView to onDestroyView to react to
 * favorite-album updates.
 */
package com.solrovia.playfi.qobuz.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.qobuz.ui.widgets.ListParameter;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes.FavoriteType;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.widget.ListItem2;

public class AlbumContentsFragment extends AbsTracksFragment {

    /**
     * Registered in createContentView and unregistered in onDestroyView with the same broadcast
     * manager.
     */
    private BroadcastReceiver favoritesReceiver;

    @Override
    protected int getItemFlags() {
        return R.menu.qobuz_track_menu;
    }

    /**
     * The album fields are set in onCreate from a Track argument, an Album argument, or both; they
     * stay null when neither is present.
     */
    private String albumId;
    private String albumArtUri;
    private String albumName;
    private Artist artist;
    /**
     * Package-private so AlbumFavoritesReceiver can read it; it is false unless the arguments set
     * it.
     */
    boolean isFavorite;

    @Override
    protected String getContainerId() {
        return albumId;
    }

    @Override
    protected String getContainerImageUrl() {
        return albumArtUri;
    }

    @Override
    protected String getContainerName() {
        return albumName;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.album_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.album_tracks_success";
    }

    @Override
    protected int getMenuResId() {
        // This stays -1 until a track data set exists; getResultCode then invalidates the options
        // menu, so this runs again and returns the album menu.
        if (getTrackDataSet() != null) {
            return R.menu.qobuz_album_options_menu;
        } else {
            return -1;
        }
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return albumArtUri;
    }

    @Override
    protected String getHeaderArtUrl() {
        return albumArtUri;
    }

    @Override
    protected String getHeaderLine1() {
        // The header falls back to an empty line when the arguments carried no artist.
        return artist != null ? artist.getArtistName() : "";
    }

    @Override
    protected String getHeaderLine2() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "AlbumContentsFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return albumName;
    }

    @Override
    protected AbsTracksFragment.ContentType2 getContentType() {
        return AbsTracksFragment.ContentType2.TYPE_ALBUM;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // The base result code is returned unchanged; this override only adds the menu refresh.
        int resultCode = super.getResultCode(intent);
        // Only when the first page of tracks was loaded
        if (getActivity() != null && getTrackDataSet() != null && getTrackDataSet().getOffset() == 0) {
            // Later pages, which load at a nonzero offset such as 50, do not rebuild the menu
            // again.
            getActivity().supportInvalidateOptionsMenu();
        }
        return resultCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Track track = (Track) args.getSerializable("com.solrovia.playfi.qobuz.extra.track");
            if (track != null) {
                albumId = track.getAlbumId();
                albumArtUri = track.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
                artist = track.getArtist();
                albumName = track.getAlbumName();
            }
            // The Album is read after the Track, so when both are passed its id, art, artist and
            // name replace the track's values.
            Album album = (Album) args.getSerializable("com.solrovia.playfi.qobuz.extra.album");
            if (album != null) {
                albumId = album.getID();
                albumArtUri = album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
                artist = album.getArtist();
                albumName = album.getAlbumName();
            }
            // Bundle.getBoolean returns false when the key is absent.
            isFavorite = args.getBoolean("com.solrovia.playfi.qobuz.extra.is_favorite_album");
        }
    }

    @Override
    protected Object getTaskParams() {
        // The base parameter is reused and the album id is stored in it; fetchTracks later
        // receives it as its parameter argument.
        ListParameter parameter = (ListParameter) super.getTaskParams();
        parameter.setParameter(albumId);
        return parameter;
    }

    @Override
    protected void handleMenuAction(MenuItem item) {
        // The base class handles the item first; ids not listed below then fall through with no
        // album action.
        super.handleMenuAction(item);
        switch (item.getItemId()) {
            case R.id.addToFavorites:
                // The menu item's current title is passed as a string together with the album id
                // and name.
                albumActions.updateAlbumFavorite(albumId, albumName, String.valueOf(item.getTitle()));
                break;
            case R.id.addToPlaylist:
                albumActions.addAlbumToPlaylist(albumId, albumName, getBroadcastManager());
                break;
            case R.id.playNext:
                // NEXT and LAST choose where in the play queue the whole album is inserted.
                albumActions.queueAlbum(albumId, albumName, albumArtUri, QueuePosition.NEXT);
                break;
            case R.id.addToPlayQueue:
                albumActions.queueAlbum(albumId, albumName, albumArtUri, QueuePosition.LAST);
                break;
            case R.id.seeArtist:
                albumActions.openArtistContents(artist, getBroadcastManager());
                break;
            default:
                break;
        }
    }

    @Override
    protected View createContentView(final Context context, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.createContentView(context, container, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // This action must match the one AlbumFavoritesReceiver checks, or the receiver will never
        // act.
        filter.addAction("com.solrovia.playfi.qobuz.update_favorite_albums");
        // The receiver keeps this fragment so it can read isFavorite and send through the
        // fragment's broadcast manager.
        favoritesReceiver = new AlbumFavoritesReceiver(this);
        getBroadcastManager().registerReceiver(favoritesReceiver, filter);
        return fragmentView;
    }

    @Override
    protected void onMenuOpened(PopupMenu itemMenu, ListItem2 item, int itemPosition) {
        // The per-track see-album entry is hidden on this screen before the base class prepares the
        // menu.
        Menu menu = itemMenu.getMenu();
        MenuItem seeAlbum = menu.findItem(R.id.seeAlbum);
        if (seeAlbum != null) {
            seeAlbum.setVisible(false);
        }
        super.onMenuOpened(itemMenu, item, itemPosition);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem addToFavorites = menu.findItem(R.id.addToFavorites);
        MenuItem seeArtist = menu.findItem(R.id.seeArtist);
        if (addToFavorites != null) {
            // The favorite item is disabled and shows a loading title while favoriteActions looks
            // up the album's favorite state; onOptionsMenuClosed cancels that lookup.
            addToFavorites.setEnabled(false);
            addToFavorites.setTitle(getResources().getString(R.string.Tidal_Loading));
            favoriteActions.startStateUpdate(albumId, addToFavorites, FavoriteType.USER_FAVORITES_ALBUMS);
        }
        if (seeArtist != null) {
            // isNotBlank is false for a null, empty or whitespace-only id, so an artist whose id
            // is "  " leaves See Artist disabled.
            seeArtist.setEnabled(artist != null && org.apache.commons.lang3.StringUtils.isNotBlank(artist.getID()));
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // The cancel uses the string form of the same favorite type and album id that started the
        // lookup.
        favoriteActions.cancelStateUpdate(albumId, FavoriteType.USER_FAVORITES_ALBUMS.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selections are ignored until tracks have loaded, yet true is always returned, so the
        // event counts as handled either way.
        if (getTrackDataSet() != null) {
            handleMenuAction(item);
        }
        return true;
    }

    @Override
    public TrackDataSet fetchTracks(QobuzService qobuzService, int offset, int limit, Object parameter) throws QobuzException {
        // String.valueOf turns a null parameter into the text "null"; a null result from
        // getAlbumDetails gives a null data set.
        AlbumDetails contents = qobuzSession.getAlbumDetails(String.valueOf(parameter), offset, limit);
        return contents != null ? contents.getTrackDataSet() : null;
    }
}
