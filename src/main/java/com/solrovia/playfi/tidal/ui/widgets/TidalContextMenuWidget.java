/*
 * Dispatches popup-menu actions for Tidal list rows by the type of data stored on the row: album,
 * artist or playlist item data. Three helper objects taken from TidalUiManager in onAttach carry
 * out the actions, so every menu callback needs the fragment to be attached first. When a menu is
 * dismissed, the favorites entry is disabled and a lookup of the row's favorite state is started
 * against it. When a menu opens, the pending lookup or task for that row is cancelled. Subclasses
 * may override the three null-returning hooks to supply listeners that are passed to the favorite
 * toggles.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.tidal.ui.SkipDirection;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.actions.AlbumMenuActions;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuActions;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuActions;
import com.solrovia.playfi.tidal.ui.listeners.OnFavoriteChangedListener;
import com.solrovia.playfi.tidal.ui.listeners.OnRefreshListener;
import com.solrovia.playfi.tidal.ui.listeners.OnRetryListener;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Base class for Tidal lists with album, artist and playlist context menus
 */

public abstract class TidalContextMenuWidget extends ItemListFragment {

    /**
     * Assigned from getPlaylistView in onAttach and used for artist rows.
     */
    private ArtistMenuActions albumMenuHelper;
    /**
     * Assigned from getTrackLoader in onAttach and used for playlist rows.
     */
    private PlaylistMenuActions playlistMenuHelper;
    /**
     * Assigned from getBrowser in onAttach and used for album rows.
     */
    private AlbumMenuActions artistMenuHelper;

    /**
     * Listener passed when toggling an artist favorite; null unless a subclass overrides it.
     */
    protected OnRetryListener getAlbumMenuActions() { return null; }

    /**
     * Listener passed when toggling an album favorite; null unless a subclass overrides it.
     */
    protected OnRefreshListener getArtistMenuActions() { return null; }

    /**
     * Listener passed when toggling a playlist favorite; null unless a subclass overrides it.
     */
    protected OnFavoriteChangedListener getPlaylistMenuActions() { return null; }

    private boolean isSessionActive() {
        // Requires the host activity to be a TidalActivity, otherwise the cast throws; the flag is
        // forwarded to every favorite toggle.
        return ((TidalActivity)getActivity()).isMyMusicShowing();
    }

    @Override
    protected boolean onMenuItemSelected(final PopupMenu menu, final MenuItem item, final ListItem2 li, final int index) {

        // May be null when the menu has no favorites entry; the helpers receive it as found.
        MenuItem favoriteItem = menu.getMenu().findItem(com.philips.playfi.R.id.addToFavorites);

        // Each branch returns true when an action was run and false for ids that row type does not
        // handle.
        if (li.getData() instanceof AlbumItemData) {
            AlbumItemData data = (AlbumItemData) li.getData();
            String id = data.getId();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToPlaylist:
                    artistMenuHelper.openAddToPlaylist(id, data.getName(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueNext:
                    artistMenuHelper.queueAlbum(id, data.getName(), data.getImageUrl(), SkipDirection.NEXT);
                    break;
                case com.philips.playfi.R.id.addToQueueLast:
                    artistMenuHelper.queueAlbum(id, data.getName(), data.getImageUrl(), SkipDirection.LAST);
                    break;
                case com.philips.playfi.R.id.addToFavorites:
                    artistMenuHelper.toggleAlbumFavorite(id, data.getName(), favoriteItem, getArtistMenuActions(), isSessionActive());
                    break;
                case com.philips.playfi.R.id.moreFromThisArtist:
                    // Opens the album's artist using the album's own image URL.
                    artistMenuHelper.openArtistContents(data.getArtistId(), data.getArtistName(), data.getImageUrl(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (li.getData() instanceof ArtistItemData) {
            ArtistItemData data = (ArtistItemData) li.getData();
            String id = data.getId();
            String name = data.getName();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToFavorites:
                    albumMenuHelper.toggleArtistFavorite(id, name, favoriteItem, getAlbumMenuActions(), isSessionActive());
                    return true;
            }
        } else if (li.getData() instanceof PlaylistItemData) {
            PlaylistItemData data = (PlaylistItemData) li.getData();
            // Playlist actions are keyed by the playlist id rather than the base id.
            String id = data.getPlaylistId();
            switch (item.getItemId()) {
                case com.philips.playfi.R.id.addToPlaylist:
                    playlistMenuHelper.showAddToPlaylistDialog(id, data.getName(), getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueNext:
                    playlistMenuHelper.queueTracks(id, data.getName(), data.getImageUrl(), SkipDirection.NEXT, getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToQueueLast:
                    playlistMenuHelper.queueTracks(id, data.getName(), data.getImageUrl(), SkipDirection.LAST, getBroadcastManager());
                    break;
                case com.philips.playfi.R.id.addToFavorites:
                    playlistMenuHelper.toggleFavorite(id, data.getName(), favoriteItem, getPlaylistMenuActions(), isSessionActive());
                    break;
                case com.philips.playfi.R.id.renamePlaylist:
                    playlistMenuHelper.openRenameDialog(getThemedContext(), id, data.getName(), data.getPlaylistName());
                    break;
                case com.philips.playfi.R.id.deletePlaylist:
                    playlistMenuHelper.openDeleteDialog(getThemedContext(), id, data.getName(), data.getPlaylistName());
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

        // Each branch disables the favorites entry before starting the lookup, and does nothing
        // when the menu has no such entry.
        MenuItem favoriteItem = menu.getMenu().findItem(com.philips.playfi.R.id.addToFavorites);
        if (li.getData() instanceof TidalContextMenuWidget.AlbumItemData) {
            AlbumItemData data = (AlbumItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                artistMenuHelper.lookupFavorite(data.getId(), favoriteItem);
            }
        } else if (li.getData() instanceof TidalContextMenuWidget.ArtistItemData) {
            TidalContextMenuWidget.ArtistItemData data = (TidalContextMenuWidget.ArtistItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                // Artist ids may be null; in that case no lookup starts and the entry stays
                // disabled.
                if (data.getId() != null)
                    albumMenuHelper.lookupFavorite(data.getId(), favoriteItem);
            }
        } else if (li.getData() instanceof PlaylistItemData) {
            TidalContextMenuWidget.PlaylistItemData data = (TidalContextMenuWidget.PlaylistItemData) li.getData();
            if (favoriteItem != null) {
                favoriteItem.setEnabled(false);
                playlistMenuHelper.startFavoriteLookup(data.getPlaylistId(), favoriteItem);
            }
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // All three helpers come from the shared TidalUiManager instance for the attaching
        // context; they stay null until this runs.
        TidalUiManager uiManager = TidalUiManager.getInstance();
        artistMenuHelper  = uiManager.getBrowser(activity);
        albumMenuHelper = uiManager.getPlaylistView(activity);
        playlistMenuHelper = uiManager.getTrackLoader(activity);
    }

    @Override
    protected void onMenuOpened(final PopupMenu menu, final ListItem2 li, final int index) {
        // As the menu opens, this cancels the pending lookup or task for the row's id.
        if (li.getData() instanceof TidalContextMenuWidget.AlbumItemData) {
            TidalContextMenuWidget.AlbumItemData data = (TidalContextMenuWidget.AlbumItemData) li.getData();
            artistMenuHelper.cancelLookup(data.getId());
        } else if (li.getData() instanceof TidalContextMenuWidget.ArtistItemData) {
            TidalContextMenuWidget.ArtistItemData data = (TidalContextMenuWidget.ArtistItemData) li.getData();
            albumMenuHelper.cancelLookup(data.getId());
        } else if (li.getData() instanceof PlaylistItemData) {
            PlaylistItemData data = (PlaylistItemData) li.getData();
            playlistMenuHelper.cancelTask(data.getId());
        }
    }

    /**
     * Immutable row payload whose constructor takes the name before the id, while AlbumItemData
     * takes the id first.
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

        public String getId() { return id; }

        public String getImageUrl() { return imageUrl; }

        public String getName() { return name; }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing widget; getArtistId and
     * getArtistName feed the moreFromThisArtist action.
     */
    class AlbumItemData extends BaseItemData {

        final String artistId;
        final String artistName;
        final String artistImageUrl;

        /**
         * Argument order is id, name, artist id, artist name, artist image URL, then the album
         * image URL.
         */
        AlbumItemData(final String id, final String name, final String artistId, final String artistName, final String artistImageUrl, final String url) {
            super(name, id, url);
            this.artistId = artistId;
            this.artistName = artistName;
            this.artistImageUrl = artistImageUrl;
        }

        public String getArtistId() {
            return artistId;
        }

        public String getArtistName() {
            return artistName;
        }
    }

    /**
     * Non-static inner class; ArtistSearchWidget creates these for its rows.
     */
    public class ArtistItemData extends BaseItemData {
        public ArtistItemData(final String name, final String id, final String imageUrl) {
            super(name, id, imageUrl);
        }
    }

    /**
     * Static, so it can be built without a widget instance; it keeps a separate playlist id and
     * name next to the base id and name.
     */
    public static class PlaylistItemData extends BaseItemData {

        private final String playlistId;
        private final String playlistName;

        /**
         * name, id and url fill the base fields; plId and plName are the playlist's own id and
         * name, which the menu actions use.
         */
        public PlaylistItemData(String name, String id, String url, String plId, String plName) {
            super(name, id, url);
            playlistId = plId;
            playlistName = plName;
        }

        public String getPlaylistName() { return playlistName; }

        public String getPlaylistId() { return playlistId; }
    }

}
