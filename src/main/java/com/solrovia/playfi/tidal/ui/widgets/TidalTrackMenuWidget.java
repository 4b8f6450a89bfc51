/*
 * Dispatches popup-menu actions for Tidal rows whose data is a Track or one of the album, artist
 * or playlist item-data classes nested here. These nested classes are separate from those of
 * TidalContextMenuWidget, so rows must carry these types for the instanceof checks to match. Five
 * helpers are fetched from TidalUiManager in onAttach and must be set before any menu callback
 * runs. Dismissing a menu disables its favorites entry and starts a favorite lookup for the row,
 * and opening one cancels pending work for that row.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.tidal.ui.SkipDirection;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.actions.AlbumMenuActions;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuActions;
import com.solrovia.playfi.tidal.ui.actions.FavoriteToggler;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuActions;
import com.solrovia.playfi.tidal.ui.actions.TidalActionHandler;
import com.solrovia.playfi.tidal.ui.listeners.OnFavoriteChangedListener;
import com.solrovia.playfi.tidal.ui.listeners.OnSelectionListener;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.TaskBindingFragment;

/**
 * Base class for Tidal lists with track, album, artist and playlist context menus
 */

public abstract class TidalTrackMenuWidget extends TaskBindingFragment {

    /**
     * Set in onAttach from getMenuController and left protected for subclasses.
     */
    protected FavoriteToggler queueMenuHelper;
    private PlaylistMenuActions playlistMenuHelper;
    /**
     * From getBrowser; handles album rows.
     */
    private AlbumMenuActions artistMenuHelper;
    /**
     * From getPlaylistView; handles artist rows.
     */
    private ArtistMenuActions albumMenuHelper;
    /**
     * From getListLoader; handles Track rows.
     */
    private TidalActionHandler trackMenuHelper;

    /**
     * Listener passed when toggling a playlist favorite; null unless overridden.
     */
    protected OnFavoriteChangedListener getPlaylistMenuActions() { return null; }

    /**
     * Package-private hook whose listener goes to the track favorite and remove-from-queue
     * actions; null unless overridden.
     */
    OnSelectionListener getTrackMenuActions() { return null; }

    private boolean isSessionActive() {
        // Requires a TidalActivity host, otherwise the cast throws; the flag goes to every
        // favorite toggle.
        return ((TidalActivity) getActivity()).isMyMusicShowing();
    }

    @Override
    protected boolean onMenuItemSelected(final PopupMenu menu, final MenuItem item, final ListItem2 li, final int index) {
        // Looked up once and passed to every favorite toggle below; it may be null.
        MenuItem favoriteItem = menu.getMenu().findItem(com.philips.playfi.R.id.addToFavorites);

        // Track rows store the SDK Track itself rather than an item-data wrapper.
        if (li.getData() instanceof Track) {
            Track data = (Track) li.getData();
            // String concatenation turns the track id into the text form that all track actions
            // take.
            String id = "" + data.getId();
            // Built from the track's cover as a small album image and reused for both the album
            // and artist shortcuts.
            String imageUrl = ImageUrlBuilder.buildImageUrl(data.getCover(), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_SMALL);
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToPlaylist:
                    trackMenuHelper.showAddToPlaylistDialog(id, data.getTitle(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.playTrackRadio:
                    trackMenuHelper.lookupLibrary(id, getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.showTrackInfo:
                    trackMenuHelper.showTrackInfoDialog(id, data.getTitle(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.moreFromThisAlbum:
                    Album album = data.getAlbum();
                    // A track with no album does nothing but is still reported as handled.
                    if (album != null) {
                        trackMenuHelper.openAlbum(String.valueOf(album.getId()), imageUrl, album.getName(), data.getArtistsName(), getBroadcastManager());
                    }
                    break;
                case com.philips.playfi.R.id.moreFromThisArtist:
                    Artist[] artists = data.getArtists();
                    // Only the first listed artist is opened; a null array is skipped but still
                    // reported as handled.
                    if (artists != null) {
                        trackMenuHelper.openArtist(String.valueOf(artists[0].getId()), imageUrl, artists[0].getName(), getBroadcastManager());
                    }
                    break;
                case com.philips.playfi.R.id.addToQueueNext:
                    trackMenuHelper.addTrackToQueue(id, data, SkipDirection.NEXT);
                    break;
                case com.philips.playfi.R.id.addToQueueLast:
                    trackMenuHelper.addTrackToQueue(id, data, SkipDirection.LAST);
                    break;
                case com.philips.playfi.R.id.addToFavorites:
                    trackMenuHelper.updateFavorite(id, data.getTitle(), favoriteItem, getTrackMenuActions(), isSessionActive());
                    break;
                case com.philips.playfi.R.id.removeFromQueue:
                    // The row's list index is passed along with the track id and title.
                    trackMenuHelper.removeTrackFromQueue(id, data.getTitle(), index, getTrackMenuActions(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            // true means the action id was handled for a Track row.
            return true;
        } else if (li.getData() instanceof AlbumItemData) {
            AlbumItemData data = (AlbumItemData) li.getData();
            // getId2 and getName2 are this class's accessors for the base id and name.
            String id = data.getId2();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToPlaylist:
                    artistMenuHelper.openAddToPlaylist(id, data.getName2(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueNext:
                    artistMenuHelper.queueAlbum(id, data.getName2(), data.getImageUrl(), SkipDirection.NEXT);
                    break;
                case com.philips.playfi.R.id.addToQueueLast:
                    artistMenuHelper.queueAlbum(id, data.getName2(), data.getImageUrl(), SkipDirection.LAST);
                    break;
                case com.philips.playfi.R.id.addToFavorites:
                    // No listener is passed here, unlike playlist favorites, which use
                    // getPlaylistMenuActions.
                    artistMenuHelper.toggleAlbumFavorite(id, data.getName2(), favoriteItem, null, isSessionActive());
                    break;
                case com.philips.playfi.R.id.moreFromThisArtist:
                    artistMenuHelper.openArtistContents(data.getArtistId(), data.getArtistName(), data.getImageUrl(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (li.getData() instanceof ArtistItemData) {
            ArtistItemData data = (ArtistItemData) li.getData();
            String id = data.getId2();
            String name = data.getName2();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToFavorites:
                    albumMenuHelper.toggleArtistFavorite(id, name, favoriteItem, null, isSessionActive());
                    return true;
            }
        } else if (li.getData() instanceof PlaylistItemData) {
            PlaylistItemData data = (PlaylistItemData) li.getData();
            // Playlist actions use the playlist id, not the base id.
            String id = data.getPlaylistId();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToPlaylist:
                    playlistMenuHelper.showAddToPlaylistDialog(id, data.getName2(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueNext:
                    playlistMenuHelper.queueTracks(id, data.getName2(), data.getImageUrl(), SkipDirection.NEXT, getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueLast:
                    playlistMenuHelper.queueTracks(id, data.getName2(), data.getImageUrl(), SkipDirection.LAST, getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToFavorites:
                    playlistMenuHelper.toggleFavorite(id, data.getName2(), favoriteItem, getPlaylistMenuActions(), isSessionActive());
                    break;
                case com.philips.playfi.R.id.renamePlaylist:
                    playlistMenuHelper.openRenameDialog(getThemedContext(), id, data.getName2(), data.getPlaylistName());
                    break;
                case com.philips.playfi.R.id.deletePlaylist:
                    playlistMenuHelper.openDeleteDialog(getThemedContext(), id, data.getName2(), data.getPlaylistName());
                    break;
                default:
                    return false;

            }
            return true;
        }
        return false;
    }

    @Override
    protected void onMenuDismissed(final PopupMenu menu, final ListItem2 li, final int index) {

        // Null when the menu has no favorites entry, in which case no branch starts a lookup.
        MenuItem favoriteItem = menu.getMenu().findItem(com.philips.playfi.R.id.addToFavorites);
        if (li.getData() instanceof Track) {
            Track data = (Track) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                // Track lookups use the same text id as the track actions.
                trackMenuHelper.lookupFavorite( "" + data.getId(), favoriteItem);
            }
        } else if (li.getData() instanceof AlbumItemData) {
            AlbumItemData data = (AlbumItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                artistMenuHelper.lookupFavorite(data.getId2(), favoriteItem);
            }
        } else if (li.getData() instanceof ArtistItemData) {
            ArtistItemData data = (ArtistItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                // A null artist id skips the lookup and leaves the entry disabled.
                if (data.getId2() != null)
                    albumMenuHelper.lookupFavorite(data.getId2(), favoriteItem);
            }
        } else if (li.getData() instanceof PlaylistItemData) {
            PlaylistItemData data = (PlaylistItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                playlistMenuHelper.startFavoriteLookup(data.getPlaylistId(), favoriteItem);
            }
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        TidalUiManager uiManager = TidalUiManager.getInstance();
        // All five helpers come from the shared TidalUiManager for this context and stay null
        // until this runs.
        trackMenuHelper = uiManager.getListLoader(activity);
        artistMenuHelper  = uiManager.getBrowser(activity);
        albumMenuHelper = uiManager.getPlaylistView(activity);
        playlistMenuHelper = uiManager.getTrackLoader(activity);
        queueMenuHelper = uiManager.getMenuController(activity);
    }

    /**
     * Same shape as the base class in TidalContextMenuWidget, but its accessors are getId2 and
     * getName2; the constructor takes the name before the id.
     */
    public abstract static class BaseItemData {

        final String id;
        final String name;
        final String imageUrl;

        public BaseItemData(final String name, final String id, final String imageUrl) {
            this.name = name;
            this.id = id;
            this.imageUrl = imageUrl;
        }

        public String getId2() { return id; }

        public String getImageUrl() { return imageUrl; }

        public String getName2() { return name; }
    }

    /**
     * Non-static inner class tied to an enclosing widget; unlike the other album data class, it
     * holds no artist image URL.
     */
    class AlbumItemData extends BaseItemData {

        final String artistId;
        final String artistName;

        /**
         * Argument order is id, name, artist id, artist name, then the album image URL.
         */
        AlbumItemData(final String id, final String name, final String artistId, final String artistName, final String url) {
            super(name, id, url);
            this.artistId = artistId;
            this.artistName = artistName;
        }

        public String getArtistId() {
            return artistId;
        }

        public String getArtistName() {
            return artistName;
        }
    }

    /**
     * Non-static inner class; rows need this type, not TidalContextMenuWidget's, to reach the
     * artist branches here.
     */
    public class ArtistItemData extends BaseItemData {
        public ArtistItemData(final String name, final String id, final String imageUrl) {
            super(name, id, imageUrl);
        }
    }

    /**
     * Static, keeping the playlist's own id and name beside the base fields.
     */
    public static class PlaylistItemData extends BaseItemData {

        private final String playlistId;
        private final String playlistName;

        public PlaylistItemData(String name, String id, String url, String plId, String plName) {
            super(name, id, url);
            playlistId = plId;
            playlistName = plName;
        }

        public String getPlaylistName() { return playlistName; }

        public String getPlaylistId() { return playlistId; }
    }

    @Override
    protected void onMenuOpened(final PopupMenu menu, final ListItem2 li, final int index) {
        // Each branch cancels work started for the row; Track rows go through cancelTasks with the
        // text form of the track id.
        if (li.getData() instanceof AlbumItemData) {
            AlbumItemData data = (AlbumItemData) li.getData();
            artistMenuHelper.cancelLookup(data.getId2());
        } else if (li.getData() instanceof ArtistItemData) {
            ArtistItemData data = (ArtistItemData) li.getData();
            albumMenuHelper.cancelLookup(data.getId2());
        } else if (li.getData() instanceof Track) {
            Track data = (Track) li.getData();
            trackMenuHelper.cancelTasks("" + data.getId());
        } else if (li.getData() instanceof PlaylistItemData) {
            PlaylistItemData data = (PlaylistItemData) li.getData();
            playlistMenuHelper.cancelTask(data.getId2());
        }
    }
}
