/*
 * Shared popup-menu handling for list fragments whose rows carry Album, Artist or Playlist data.
 * onAttach fetches three controllers from the QobuzUiManager singleton. onMenuOpened then sets
 * item titles and enabled or visible states and starts asynchronous state lookups.
 * onMenuItemSelected hands the chosen action to one of the controllers, and onMenuDismissed
 * cancels the lookups that were started for the same row. Dispatch depends on the runtime type of
 * the row's data, so rows holding any other type get no menu handling. The controllers are
 * assigned only in onAttach, so every menu callback relies on attachment having happened first.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.favorites.FavoriteQueueController;
import com.solrovia.playfi.qobuz.favorites.FavoriteToggler;
import com.solrovia.playfi.qobuz.favorites.QobuzPlaylistController;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Owner;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Base class that carries the largely shared menu logic between its fragment extenders.
 */
public abstract class QobuzMenuListBase extends ItemListFragment {

    /**
     * These three fields are null until onAttach assigns them, and every menu callback below
     * dereferences at least one of them.
     */
    private FavoriteToggler favoritesController;
    private FavoriteQueueController playQueueController;
    private QobuzPlaylistController playlistController;

    /**
     * Default false. A subclass returns true when its list already shows favorites, so
     * onMenuOpened sets the remove-from-favorites title directly instead of starting a lookup.
     */
    protected boolean isFavoriteAlbum() {
        return false;
    }

    protected boolean isFavoriteArtist() {
        return false;
    }

    /**
     * Returns true only when a branch handles the selected id for the row's data type. Unknown ids
     * and other data types fall through to false.
     */
    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem selectedItem, ListItem2 parentItem,
                                      int parentPosition) {
        if (parentItem.getData() instanceof Album) {
            final Album selectedAlbum = (Album) parentItem.getData();

            // For albums, the favorite toggle goes through playQueueController and passes the menu
            // item's current title, which onMenuOpened set before the menu was shown.
            switch (selectedItem.getItemId()) {
                case R.id.addToFavorites:
                    playQueueController.updateAlbumFavorite(selectedAlbum.getID(),
                            selectedAlbum.getAlbumName(), String.valueOf(selectedItem.getTitle()));
                    return true;
                // The add-to-queue and play-next actions differ only in the QueuePosition they
                // pass: LAST here, NEXT below.
                case R.id.addToPlayQueue:
                    playQueueController.queueAlbum(selectedAlbum.getID(), selectedAlbum.getAlbumName(),
                            selectedAlbum.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM),
                            QueuePosition.LAST);
                    return true;
                case R.id.playNext:
                    playQueueController.queueAlbum(selectedAlbum.getID(), selectedAlbum.getAlbumName(),
                            selectedAlbum.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM),
                            QueuePosition.NEXT);
                    return true;
                case R.id.addToPlaylist:
                    playQueueController.addAlbumToPlaylist(selectedAlbum.getID(),
                            selectedAlbum.getAlbumName(), getBroadcastManager());
                    return true;
                case R.id.seeArtist:
                    playQueueController.openArtistContents(selectedAlbum.getArtist(), getBroadcastManager());
                    return true;
            }
        } else if (parentItem.getData() instanceof Artist) {
            final Artist selectedArtist = (Artist) parentItem.getData();

            // addToFavorites is the only artist action handled here. It passes the MenuItem itself
            // to favoritesController, together with the artist id converted to a String.
            switch (selectedItem.getItemId()) {
                case R.id.addToFavorites:
                    favoritesController.onFavoriteMenuItemSelected(selectedItem,
                            String.valueOf(selectedArtist.getID()), selectedArtist.getArtistName(),
                            QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
                    return true;
            }
        } else if (parentItem.getData() instanceof Playlist) {
            final Playlist selectedPlaylist = (Playlist) parentItem.getData();

            // The id, name and medium-size cover URL are computed once before the switch because
            // several of the cases use them.
            final String id = String.valueOf(selectedPlaylist.getID());
            final String name = selectedPlaylist.getName();
            final String coverArtUrl = selectedPlaylist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);

            switch (selectedItem.getItemId()) {
                case R.id.addToPlayQueue:
                    playlistController.addPlaylistToQueue(id, name, coverArtUrl, QueuePosition.LAST);
                    return true;
                case R.id.edit:
                    playlistController.openPlaylistContents(id, name);
                    return true;
                case R.id.playNext:
                    playlistController.addPlaylistToQueue(id, name, coverArtUrl, QueuePosition.NEXT);
                    return true;
                case R.id.rename:
                    playlistController.renamePlaylist(selectedPlaylist, getBroadcastManager());
                    return true;
                case R.id.subscribe:
                    // Passes the subscribe item's current title. That title was set by the
                    // subscription lookup started in onMenuOpened.
                    playlistController.subscribePlaylist(id, name, String.valueOf(selectedItem.getTitle()));
                    return true;
                case R.id.delete:
                    playlistController.deletePlaylist(id, getBroadcastManager());
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs before the menu is shown. Items missing from the inflated menu resource come back null
     * from findItem, so each one is checked before it is changed.
     */
    @Override
    protected void onMenuOpened(PopupMenu menu, ListItem2 parentItem, int parentPosition) {
        // Favorite item
        MenuItem favoriteItem = menu.getMenu().findItem(R.id.addToFavorites);
        // See artist option
        MenuItem seeArtistItem = menu.getMenu().findItem(R.id.seeArtist);

        if (parentItem.getData() instanceof Album) {
            final Album selectedAlbum = (Album) parentItem.getData();
            // When the list is not a favorites list, the item stays disabled and shows a loading
            // title until startStateUpdate resolves it. onMenuDismissed cancels that update using
            // the same id and type.
            if (favoriteItem != null) {
                if (isFavoriteAlbum()) {
                    favoriteItem.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    favoriteItem.setEnabled(false);
                    favoriteItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                    favoritesController.startStateUpdate(selectedAlbum.getID(), favoriteItem,
                            QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS);
                }
            }
            if (seeArtistItem != null) {
                // See-artist is enabled only when the album's artist id is non-blank, meaning not
                // null, not empty and not whitespace-only.
                seeArtistItem.setEnabled(org.apache.commons.lang3.StringUtils.isNotBlank(selectedAlbum.getArtistId()));
            }
        } else if (parentItem.getData() instanceof Artist) {
            final Artist selectedArtist = (Artist) parentItem.getData();
            if (favoriteItem != null) {
                if (isFavoriteArtist()) {
                    favoriteItem.setTitle(getString(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    favoriteItem.setEnabled(false);
                    favoriteItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                    favoritesController.startStateUpdate(String.valueOf(selectedArtist.getID()), favoriteItem,
                            QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
                }
            }
        } else if (parentItem.getData() instanceof Playlist) {
            final Playlist selectedPlaylist = (Playlist) parentItem.getData();

            // Whether the session user owns the playlist
            boolean editable;

            // The playlist is editable only when it has an owner and that owner's id equals the
            // session user id. A null owner counts as not editable.
            Owner owner = selectedPlaylist.getOwner();
            if (owner == null || !selectedPlaylist.getOwner().getID().equals(QobuzService.getInstance().getUserId())) {
                editable = false;
            } else {
                // Playlist owned by the session user
                editable = true;
            }

            Menu optionMenu = menu.getMenu();
            MenuItem subscribeItem = optionMenu.findItem(R.id.subscribe);
            MenuItem editItem = optionMenu.findItem(R.id.edit);
            MenuItem renameItem = optionMenu.findItem(R.id.rename);
            MenuItem deleteItem = optionMenu.findItem(R.id.delete);
            MenuItem addToPlayQueueItem = optionMenu.findItem(R.id.addToPlayQueue);
            MenuItem playNextItem = optionMenu.findItem(R.id.playNext);

            // Subscribe is shown only for playlists the user does not own, while edit, rename and
            // delete are shown only for owned ones. The two groups are therefore never visible
            // together.
            if (subscribeItem != null) {
                subscribeItem.setVisible(!editable);
            }

            if (editItem != null) {
                editItem.setVisible(editable);
            }

            if(renameItem != null){
                renameItem.setVisible(editable);
            }

            if(deleteItem != null){
                deleteItem.setVisible(editable);
            }

            // Both queueing options are hidden for a playlist whose track count is zero.
            if(addToPlayQueueItem != null){
                addToPlayQueueItem.setVisible(selectedPlaylist.getTracksCount() != 0);
            }

            if(playNextItem != null){
                playNextItem.setVisible(selectedPlaylist.getTracksCount() != 0);
            }

            // If we can display the subscribe item, disable it and begin inquiring the subscription state.
            if (subscribeItem != null && subscribeItem.isVisible()) {
                subscribeItem.setEnabled(false);
                subscribeItem.setTitle(getString(R.string.Tidal_Loading));
                // The subscription lookup is given the disabled subscribe item. onMenuDismissed
                // cancels it by the same playlist id string.
                playlistController.toggleSubscription(String.valueOf(selectedPlaylist.getID()), subscribeItem);
            }
        }
    }

    @Override
    protected void onMenuDismissed(PopupMenu menu, ListItem2 parentItem, int position) {
        // Cancels the lookups started in onMenuOpened, keyed by the same ids. Album ids are passed
        // as returned, artist ids are converted with String.valueOf, and the favorite type is
        // passed as its toString value.
        if (parentItem.getData() instanceof Album) {
            favoritesController.cancelStateUpdate(((Album) parentItem.getData()).getID(),
                    QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS.toString());
        } else if (parentItem.getData() instanceof Artist) {
            favoritesController.cancelStateUpdate(String.valueOf(((Artist) parentItem.getData()).getID()),
                    QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS.toString());
        } else if (parentItem.getData() instanceof Playlist) {
            playlistController.cancelSubscription(String.valueOf(((Playlist) parentItem.getData()).getID()));
        }
    }

    @Override
    public void onAttach(Context context) {
        // The superclass attach runs before the controllers are fetched. Subclasses override
        // onAttach and call super, so these controllers are also set before a subclass stores its
        // session.
        super.onAttach(context);

        // Store the controllers used by the item menus.
        favoritesController = QobuzUiManager.getInstance().getArtistCache(context);
        playQueueController = QobuzUiManager.getInstance().getCollectionCache(context);
        playlistController = QobuzUiManager.getInstance().getAlbumCache(context);
    }
}
