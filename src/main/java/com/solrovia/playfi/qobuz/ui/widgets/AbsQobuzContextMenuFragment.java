/*
 * Handles popup context menus for list rows holding Qobuz tracks, albums, artists or playlists.
 * When a menu opens, onMenuOpened adjusts items by the row's data type and starts favorite or
 * subscription state loads. onMenuItemSelected maps the chosen item id to a call on one of four
 * action objects. onMenuDismissed cancels the loads started on open, building the same ids and
 * types. The action objects are fetched in onAttach from the QobuzUiManager singleton, so all
 * three menu callbacks rely on onAttach having run first.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.favorites.FavoriteQueueController;
import com.solrovia.playfi.qobuz.favorites.FavoriteToggler;
import com.solrovia.playfi.qobuz.favorites.QobuzFavoritesController;
import com.solrovia.playfi.qobuz.favorites.QobuzPlaylistController;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.TaskBindingFragment;

public abstract class AbsQobuzContextMenuFragment extends TaskBindingFragment {

    /**
     * Action objects used by the menu handlers; each stays null until onAttach assigns it.
     */
    protected QobuzFavoritesController trackActions;
    protected FavoriteQueueController albumActions;
    protected QobuzPlaylistController playlistActions;
    protected FavoriteToggler favoriteActions;

    @Override
    protected boolean onMenuItemSelected(PopupMenu owningMenu, MenuItem menuItem, ListItem2 item, int position) {
        // Dispatch is by the row's data type first, then by menu item id; a known type with an
        // unmatched id, or an unknown type, falls through to return false, reporting the selection
        // as not handled.
        if (item.getData() instanceof Track) {
            // Track actions
            Track track = (Track)item.getData();
            String idAsString = String.valueOf(track.getTrackId());
            String trackName = track.getTitle();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorites:
                    // The item's title at selection time is passed along as text; onMenuOpened set
                    // that title, so it carries whatever label the menu was showing.
                    trackActions.updateFavorite(idAsString, trackName, String.valueOf(menuItem.getTitle()));
                    return true;
                case R.id.addToPlayQueue:
                    // Add to queue and play next differ only in the QueuePosition passed, here and
                    // in the album and playlist branches.
                    trackActions.addTrackToQueue(track, QueuePosition.LAST);
                    return true;
                case R.id.addToPlaylist:
                    trackActions.openAddToPlaylistDialog(idAsString, trackName, getBroadcastManager());
                    return true;
                case R.id.playNext:
                    trackActions.addTrackToQueue(track, QueuePosition.NEXT);
                    return true;
                case R.id.seeAlbum:
                    trackActions.openTrackDetails(track, getBroadcastManager());
                    return true;
                case R.id.seeArtist:
                    // The track's artist object is filled with the track's own artist id and name
                    // before it is opened, matching the artist id that onMenuOpened checked to
                    // enable See Artist.
                    Artist artist = track.getArtist();
                    artist.setID(track.getArtistID());
                    artist.setName(track.getArtistName());
                    trackActions.openArtistDetails(artist, getBroadcastManager());
                    return true;
            }
        } else if (item.getData() instanceof Album) {
            // Album actions
            Album album = (Album)item.getData();
            // Albums already carry a string id and use it as is, while track, artist and playlist
            // ids go through String.valueOf.
            String idAsString = album.getID();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorites:
                    albumActions.updateAlbumFavorite(idAsString, album.getAlbumName(), String.valueOf(menuItem.getTitle()));
                    return true;
                case R.id.addToPlayQueue:
                    albumActions.queueAlbum(idAsString, album.getAlbumName(), album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.LAST);
                    return true;
                case R.id.addToPlaylist:
                    albumActions.addAlbumToPlaylist(album.getID(), album.getAlbumName(), getBroadcastManager());
                    return true;
                case R.id.playNext:
                    albumActions.queueAlbum(album.getID(), album.getAlbumName(), album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.NEXT);
                    return true;
                case R.id.seeArtist:
                    albumActions.openArtistContents(album.getArtist(), getBroadcastManager());
                    return true;
            }
        } else if (item.getData() instanceof Artist) {
            // Artist actions
            Artist artist = (Artist)item.getData();
            switch (menuItem.getItemId()) {
                case R.id.addToFavorites:
                    // Artist favorites go straight to the favorite toggler with the menu item and
                    // the artist favorite type, rather than through a per-type action object.
                    favoriteActions.onFavoriteMenuItemSelected(menuItem, String.valueOf(artist.getID()), artist.getName(), QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
                    return true;
            }
        } else if (item.getData() instanceof Playlist) {
            // Playlist actions
            Playlist playlist = (Playlist)item.getData();
            String idAsString = String.valueOf(playlist.getID());
            String playlistName = playlist.getName();
            // The medium art URI is computed once and shared by both queue actions.
            String imageUri = playlist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    playlistActions.openPlaylistContents(idAsString, playlistName);
                    return true;
                case R.id.delete:
                    playlistActions.deletePlaylist(idAsString, getBroadcastManager());
                    return true;
                case R.id.subscribe:
                    playlistActions.subscribePlaylist(idAsString, playlistName, String.valueOf(menuItem.getTitle()));
                    return true;
                case R.id.rename:
                    playlistActions.renamePlaylist(playlist, getBroadcastManager());
                    return true;
                case R.id.addToPlayQueue:
                    playlistActions.addPlaylistToQueue(idAsString, playlistName, imageUri, QueuePosition.LAST);
                    return true;
                case R.id.playNext:
                    playlistActions.addPlaylistToQueue(idAsString, playlistName, imageUri, QueuePosition.NEXT);
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs when the menu opens and adjusts menu items found by id. Each item may be missing, so
     * every step is guarded by a null check. A favorite item is disabled and given the loading
     * title, then a state update is started for that item and its favorite type.
     */
    @Override
    protected void onMenuOpened(PopupMenu owningMenu, ListItem2 item, int position) {
        if (item.getData() instanceof Track) {
            Track track = (Track)item.getData();

            MenuItem seeArtistMenuItem = owningMenu.getMenu().findItem(R.id.seeArtist);
            MenuItem favoriteMenuItem = owningMenu.getMenu().findItem(R.id.addToFavorites);

            if (favoriteMenuItem != null) {
                // When a subclass makes isFavoriteEnabled return true, the item is labeled for
                // removal and no state load is started.
                if (isFavoriteEnabled()) {
                    // Favorites
                    favoriteMenuItem.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    favoriteMenuItem.setEnabled(false);
                    favoriteMenuItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                    favoriteActions.startStateUpdate(String.valueOf(track.getTrackId()), favoriteMenuItem, QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS);
                }
            }

            // Enable See Artist
            if (seeArtistMenuItem != null) {
                // See Artist is enabled only for a non-blank artist id; StringUtils.isNotBlank
                // treats null, empty and whitespace-only strings as blank.
                seeArtistMenuItem.setEnabled(org.apache.commons.lang3.StringUtils.isNotBlank(track.getArtistID()));
            }

        } else if (item.getData() instanceof Album) {
            Album album = (Album)item.getData();

            MenuItem seeArtistMenuItem = owningMenu.getMenu().findItem(R.id.seeArtist);
            MenuItem favoriteMenuItem = owningMenu.getMenu().findItem(R.id.addToFavorites);

            if (favoriteMenuItem != null) {
                favoriteMenuItem.setEnabled(false);
                favoriteMenuItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                favoriteActions.startStateUpdate(album.getID(), favoriteMenuItem, QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS);
            }

            // Enable See Artist
            if (seeArtistMenuItem != null) {
                // Same rule as for tracks, using the album's artist id.
                seeArtistMenuItem.setEnabled(org.apache.commons.lang3.StringUtils.isNotBlank(album.getArtistId()));
            }

        } else if (item.getData() instanceof Artist) {
            Artist artist = (Artist) item.getData();

            // Favorites menu item
            MenuItem favoriteMenuItem = owningMenu.getMenu().findItem(R.id.addToFavorites);
            if (favoriteMenuItem != null) {
                favoriteMenuItem.setEnabled(false);
                favoriteMenuItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                favoriteActions.startStateUpdate(String.valueOf(artist.getID()), favoriteMenuItem, QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
            }
        } else if (item.getData() instanceof Playlist) {
            // Determine if item is owned by current user
            Playlist playlist = (Playlist)item.getData();
            boolean belongsToCurrentUser = false;
            // A playlist counts as the user's own only if it has an owner whose id equals the user
            // id from QobuzService; a playlist with no owner counts as someone else's.
            if (playlist.getOwner() != null && playlist.getOwner().getID().equals(QobuzService.getInstance().getUserId())) {
                belongsToCurrentUser = true;
            }

            // Toggle visibility of appropriate items
            Menu menu = owningMenu.getMenu();
            MenuItem subscribe = menu.findItem(R.id.subscribe);
            MenuItem edit = menu.findItem(R.id.edit);
            MenuItem rename = menu.findItem(R.id.rename);
            MenuItem delete = menu.findItem(R.id.delete);
            MenuItem addToPlayQueue = menu.findItem(R.id.addToPlayQueue);
            MenuItem playNext = menu.findItem(R.id.playNext);
            // Owned playlists show edit, rename and delete, while other playlists show subscribe.
            // For example, someone else's playlist with zero tracks shows only subscribe among
            // these six items.
            if (subscribe != null) {
                subscribe.setVisible(!belongsToCurrentUser);
            }
            if (edit != null) {
                edit.setVisible(belongsToCurrentUser);
            }
            if (rename != null) {
                rename.setVisible(belongsToCurrentUser);
            }
            if (delete != null) {
                delete.setVisible(belongsToCurrentUser);
            }
            if (addToPlayQueue != null) {
                addToPlayQueue.setVisible(playlist.getTracksCount() != 0);
            }
            if (playNext != null) {
                playNext.setVisible(playlist.getTracksCount() != 0);
            }

            // Set state of items
            if (subscribe != null && subscribe.isVisible()) {
                subscribe.setEnabled(false);
                subscribe.setTitle(getString(R.string.Tidal_Loading));
                playlistActions.toggleSubscription(String.valueOf(playlist.getID()), subscribe);
            }
        }
    }

    /**
     * Returns whether the favorite menu item of a track directly offers removal from favorites
     * instead of loading the track's favorite state.
     *
     * @return  <code>true</code> to offer removal from favorites, <code>false</code> otherwise.
     */
    public boolean isFavoriteEnabled() {
        // The default loads the favorite state each time the menu opens; subclasses that return
        // true skip the load and show the removal label instead.
        return false;
    }

    /**
     * The four action objects come from the QobuzUiManager singleton using the attaching context:
     * the collection cache fills albumActions, the playlist cache fills trackActions, the album
     * cache fills playlistActions and the artist cache fills favoriteActions.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        albumActions = QobuzUiManager.getInstance().getCollectionCache(context);
        trackActions = QobuzUiManager.getInstance().getPlaylistCache(context);
        playlistActions = QobuzUiManager.getInstance().getAlbumCache(context);
        favoriteActions = QobuzUiManager.getInstance().getArtistCache(context);
    }

    /**
     * Cancels the pending favorite or subscription state update for the row's item. Ids and types
     * are built the same way as in onMenuOpened, so both refer to the same item and type.
     */
    @Override
    protected void onMenuDismissed(PopupMenu owningMenu, ListItem2 item, int position) {
        if (item.getData() instanceof Track) {
            // Cancel any pending state updates
            Track track = (Track)item.getData();
            // The favorite type is passed in its string form here, while startStateUpdate received
            // the enum value itself.
            favoriteActions.cancelStateUpdate(String.valueOf(track.getTrackId()), QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS.toString());
        } else if (item.getData() instanceof Album) {
            // Cancel any pending state updates
            Album album = (Album)item.getData();
            favoriteActions.cancelStateUpdate(album.getID(), QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS.toString());
        } else if (item.getData() instanceof Artist) {
            // Cancel any pending state updates
            Artist artist = (Artist)item.getData();
            favoriteActions.cancelStateUpdate(String.valueOf(artist.getID()), QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS.toString());
        } else if (item.getData() instanceof Playlist) {
            // Cancel any pending state updates
            Playlist playlist = (Playlist)item.getData();
            // Playlists cancel the subscription load begun by toggleSubscription rather than a
            // favorite update; for the user's own playlists no load was started on open.
            playlistActions.cancelSubscription(String.valueOf(playlist.getID()));
        }
    }
}
