/*
 * Handles popup-menu actions for list rows whose data is an Album, Artist, Radio, Track or
 * TrackItem, dispatching first on the row data's runtime type and then on the chosen menu item id.
 * Removing a favorite is never done directly: a broadcast carries the dialog texts, a task enum
 * and the ids, so a confirmation dialog can finish the delete. Adds, toggles and navigation go to
 * three helper objects taken from DeezerSingleton in onAttach. onMenuDismissed retitles and hides
 * menu items using the same protected boolean hooks. Subclasses override those hooks, which all
 * return false here.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.favorites.DeezerActions;
import com.solrovia.playfi.deezer.ui.favorites.FavoriteAlbumHelper;
import com.solrovia.playfi.deezer.ui.favorites.FavoriteArtistRadioHelper;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Helper Fragment class representing a generic Deezer context menu which handles the selected menu item.
 * Extend {@link com.solrovia.playfi.deezer.ui.content.DeezerContextMenuFragment}
 * for Fragments that require a context menu for actions on underlying {@link com.solrovia.playfi.widget.ListItem2}
 * content.
 */
abstract public class DeezerContextMenuFragment extends ItemListFragment {
    /**
     * These three helpers are assigned only in onAttach, so they stay null until the fragment is
     * attached, and any menu action reaching them before then would throw.
     */
    private FavoriteAlbumHelper navigationHelper;
    private FavoriteArtistRadioHelper radioHelper;
    private DeezerActions mediaActions;

    /**
     * Returns true only when a branch handles the selected id for the row's data type; unknown ids
     * and unsupported data types return false.
     */
    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem item,
                                        ListItem2 item2, int pos) {
        if (item2.getData() instanceof Album) {
            Album album = (Album) item2.getData();
            switch (item.getItemId()) {
                case R.id.addToFavorite:
                    // The same hook retitles the item to Delete_Album in onMenuDismissed, so a
                    // favorite album triggers confirmation instead of an immediate toggle.
                    if (isAlbumFavorite()) {
                        // The dialog is requested by a local broadcast rather than shown here; the
                        // menu title, album id and name ride along so the delete can run once the
                        // user confirms.
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Album));
                        intent.putExtra("alert_dialog_message",
                                String.format(getString(R.string.Album_Delete_Message), album.getAlbumTitle()));
                        // Only the positive button text is upper-cased; the negative text is used
                        // as the resource gives it.
                        intent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        intent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_ALBUM);
                        intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getBroadcastManager().sendBroadcast(intent);
                    } else {
                        navigationHelper.toggleAlbumFavorite(item.getTitle().toString(),
                                album.getAlbumId(), album.getAlbumTitle());
                    }
                    return true;
                case R.id.goToArtist:
                    // getAlbumsArtist can be null; onMenuDismissed hides goToArtist in that case,
                    // and this call relies on that item being hidden.
                    Artist artist = album.getAlbumsArtist();
                    navigationHelper.launchArtistTracks(artist.getArtistId(), artist.getArtistName(),
                            artist.getArtistNoOfAlbums(), artist.getThumbnailUrl(), getBroadcastManager());
                    return true;
                default:
                    return false;
            }
        } else if (item2.getData() instanceof Artist) {
            Artist artist = (Artist) item2.getData();
            switch(item.getItemId()) {
                case R.id.addToFavorite:
                    // There are three outcomes: a favorite artist asks for confirmation, a
                    // non-favorite artist with a radio is toggled with the flag true, and an
                    // artist without a radio produces a failure broadcast.
                    if (isArtistFavorite()) {
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Artist));
                        intent.putExtra("alert_dialog_message",
                                String.format(getString(R.string.Artist_Delete_Message), artist.getArtistName()));
                        intent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        intent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_ARTIST);
                        intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artist.getArtistId());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artist.getArtistName());
                        // is_artist true separates this request from the Radio branch, which
                        // reuses the same artist_id and artist_name keys with false.
                        intent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", true);
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getBroadcastManager().sendBroadcast(intent);
                    } else if (artist.isArtistRadioAvailable()) {
                        radioHelper.toggleFavorite(item.getTitle().toString(),
                                artist.getArtistId(), artist.getArtistName(), true);
                    } else {
                        // The no-radio case is reported through the now-playing failure broadcast
                        // wrapping a DeezerException, and the selection still counts as handled.
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                        intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum",
                                new DeezerException(DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                        getBroadcastManager().sendBroadcast(intent);
                    }
                    return true;
                default:
                    return false;
            }
        } else if (item2.getData() instanceof Radio) {
            Radio radio = (Radio) item2.getData();
            switch(item.getItemId()) {
                case R.id.addToFavorite:
                    // The Radio removal request carries the radio id and title under the artist
                    // keys, with is_artist false.
                    if (isRadioFavorite()) {
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title",
                                getResources().getString(R.string.Delete_Radio_Channel));
                        intent.putExtra("alert_dialog_message",
                                String.format(getString(R.string.Delete_Radio_Channel_Message), radio.getRadioTitle()));
                        intent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        intent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_ARTIST);
                        intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", radio.getRadioId());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", radio.getRadioTitle());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", false);
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getBroadcastManager().sendBroadcast(intent);
                    } else {
                        // The final argument is false here and true in the Artist branch, which is
                        // how the helper is told the kind of item it gets.
                        radioHelper.toggleFavorite(item.getTitle().toString(),
                                radio.getRadioId(), radio.getRadioTitle(), false);
                    }
                    return true;
                default:
                    return false;
            }
        } else if (item2.getData() instanceof Track) {
            Track track = (Track) item2.getData();
            switch(item.getItemId()) {
                case R.id.addToPlaylist:
                    // For a plain Track, addToPlaylist always opens the add dialog; only TrackItem
                    // rows can turn it into a removal.
                    mediaActions.launchAddToPlaylistDialog(track.getId(), track.getTitle(), getBroadcastManager());
                    return true;
                case R.id.addToFavorite:
                    mediaActions.toggleFavoriteTrack(track.getId(), track.getTitle(), item.getTitle().toString());
                    return true;
                case R.id.goToAlbum:
                    Album album = track.getAlbum();
                    if (album != null) {
                        // The album's thumbnail and big cover are passed, but the artist name
                        // comes from the track's own artist.
                        mediaActions.launchAlbumContents(album.getAlbumId(), album.getAlbumTitle(), album.getThumbnailUrl(),
                                album.getCoverBig(), track.getArtist().getArtistName(), getBroadcastManager());
                        return true;
                    }
                    // no album: not handled
                default:
                    return false;
            }
        } else if (item2.getData() instanceof TrackItem) {
            // TrackItem carries flat ids, names and covers instead of nested models, so no null
            // album or artist object has to be checked here.
            TrackItem trackListItem = (TrackItem) item2.getData();
            final long mId = trackListItem.getId();
            switch(item.getItemId()) {
                case R.id.addToPlaylist:
                    // Inside a playlist, or when the user owns it, this item removes the track
                    // using its container id and context name, matching the Delete_From_Playlist
                    // title set in onMenuDismissed.
                    if (isInPlaylistContext() || isPlaylistOwner()) {
                        mediaActions.removeTrackFromPlaylist(mId, trackListItem.getContainerId(),
                                trackListItem.getTitle(), trackListItem.getContextName());
                    } else {
                        mediaActions.launchAddToPlaylistDialog(mId, trackListItem.getTitle(), getBroadcastManager());
                    }
                    return true;
                case R.id.addToFavorite:
                    mediaActions.toggleFavoriteTrack(mId, trackListItem.getTitle(), item.getTitle().toString());
                    return true;
                case R.id.goToArtist:
                    // TrackItem navigation goes through mediaActions, while the Album branch uses
                    // navigationHelper for the same kind of call.
                    mediaActions.launchArtistTracks(trackListItem.getArtistId(), trackListItem.getArtistName(),
                            trackListItem.getIndex(), trackListItem.getArtistThumbnail(), getBroadcastManager());
                    return true;
                case R.id.goToAlbum:
                    mediaActions.launchAlbumContents(trackListItem.getAlbumId(), trackListItem.getAlbumTitle(),
                            trackListItem.getAlbumCover(), trackListItem.getCoverBig(),
                            trackListItem.getArtistName(), getBroadcastManager());
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets menu titles and visibility from the row data and the hooks. Only the Album, Artist and
     * Radio branches null-check the items they find; the Track, TrackItem and focusable branches
     * use them directly, so those menus must contain the items they touch.
     */
    @Override
    protected void onMenuDismissed(PopupMenu itemMenu, ListItem2 item, int pos) {
        // PopupMenu's findItem returns null when the menu has no item with that id.
        final MenuItem addToFavorite = itemMenu.getMenu().findItem(R.id.addToFavorite);
        final MenuItem goToArtist = itemMenu.getMenu().findItem(R.id.goToArtist);
        final MenuItem goToAlbum = itemMenu.getMenu().findItem(R.id.goToAlbum);
        final MenuItem addToPlaylist = itemMenu.getMenu().findItem(R.id.addToPlaylist);

        if (item.getData() instanceof Album) {
            Album album = (Album) item.getData();
            if (album.getAlbumsArtist() == null && goToArtist != null) { goToArtist.setVisible(false); }
            if (addToFavorite != null && isAlbumFavorite()) {
                addToFavorite.setTitle(getString(R.string.Delete_Album));
            }
        } else if (item.getData() instanceof Artist) {
            if (addToFavorite != null && isArtistFavorite()) {
                addToFavorite.setTitle(getString(R.string.Delete_Artist));
            }
        } else if (item.getData() instanceof Radio) {
            if (addToFavorite != null && isRadioFavorite()) {
                addToFavorite.setTitle(getString(R.string.Delete_Radio_Channel));
            }
        } else if (item.getData() instanceof Track) {
            // Only goToArtist is touched for a Track; its other items keep whatever state the menu
            // already has.
            if (hidesTrackArtistLink()) { goToArtist.setVisible(false); }
        } else if (item.getData() instanceof TrackItem) {
            final TrackItem trackListItem = (TrackItem) item.getData();
            // Must agree with the same test in onMenuItemSelected, otherwise the title would say
            // delete while the action adds, or the reverse.
            if (isInPlaylistContext() || isPlaylistOwner()) {
                addToPlaylist.setTitle(getString(R.string.Delete_From_Playlist));
            }
            // TrackItem sets each of its three optional items to visible or hidden on every pass,
            // so none keeps its state from an earlier row.
            if (isInPlaylistContext()) {
                addToFavorite.setVisible(false);
            } else {
                addToFavorite.setVisible(true);
            }
            // An album id of zero or below counts as no album; for example, id 0 hides goToAlbum
            // even when hidesAlbumLink returns false.
            if (hidesAlbumLink() || trackListItem.getAlbumId() <= 0) {
                goToAlbum.setVisible(false);
            } else {
                goToAlbum.setVisible(true);
            }
            // Artist ids follow the same rule: an id of zero or below hides goToArtist.
            if (hidesArtistLink() || trackListItem.getArtistId() <= 0) {
                goToArtist.setVisible(false);
            } else {
                goToArtist.setVisible(true);
            }
        } else if (item.isFocusable()) {
            if (isInPlaylistContext() || isPlaylistOwner()) {
                addToPlaylist.setTitle(getString(R.string.Delete_From_Playlist));
            } else {
                addToPlaylist.setVisible(false);
            }
            addToFavorite.setVisible(false);
            goToAlbum.setVisible(false);
            goToArtist.setVisible(false);
        }
    }

    /**
     * Fills the three helper fields from DeezerSingleton using the attaching context; menu
     * handling depends on this having run first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DeezerSingleton deezerSingleton = DeezerSingleton.getInstance();

        navigationHelper = deezerSingleton.getAlbumLoader(context);
        radioHelper = deezerSingleton.getSearchLoader(context);
        mediaActions = deezerSingleton.getPlaylistLoader(context);
    }

    /**
     * With these defaults no link is hidden, nothing counts as a favorite, and the fragment is not
     * in a playlist; subclasses override only what their screen needs.
     */
    protected boolean hidesAlbumLink() {
        return false;
    }
    protected boolean hidesTrackArtistLink() {
        return false;
    }
    protected boolean hidesArtistLink() {
        return false;
    }
    /**
     * Each favorite hook is read both when the item is titled and when it is selected, so an
     * override changes both together.
     */
    protected boolean isAlbumFavorite() {
        return false;
    }
    protected boolean isArtistFavorite() {
        return false;
    }
    protected boolean isRadioFavorite() {
        return false;
    }
    /**
     * isInPlaylistContext also hides addToFavorite for TrackItem rows, while isPlaylistOwner alone
     * only turns addToPlaylist into a removal.
     */
    protected boolean isInPlaylistContext() {
        return false;
    }
    protected boolean isPlaylistOwner() {
        return false;
    }
}
