/*
 * Shows one artist's albums as a paged list with a header, using the album-list base class for
 * loading, saving and restoring. Each loadPage call fetches the artist's details for an offset and
 * limit. As a side effect it stores the header art URL and the album-count text, and the first
 * page's result then makes getResultCode refresh the options menu and header. A
 * FavoriteArtistsReceiver, registered with the view and removed in onDestroyView, broadcasts a pop
 * action on favorite-artist updates when this screen was opened as a favorite. The favorite menu
 * item is driven by a FavoriteToggler, started when the menu is prepared and cancelled when it
 * closes.
 */
package com.solrovia.playfi.qobuz.ui;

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
import com.solrovia.playfi.qobuz.favorites.FavoriteToggler;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzAlbumListBase;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.ListItem2;

public class QobuzArtistContentsFragment extends QobuzAlbumListBase {

    private Artist artist;
    private String albumArtUrl;
    private String albumsCountText;
    /**
     * Read from the arguments in onCreate; package-private because FavoriteArtistsReceiver checks
     * it to decide whether to broadcast that this screen should close.
     */
    boolean isFavoriteArtist;
    /**
     * Obtained in onAttach from QobuzUiManager, so it is set before onCreate and before any menu
     * callback.
     */
    private FavoriteToggler favoritesController2;
    private BroadcastReceiver favoritesReceiver;

    @Override
    protected String getHeaderBackgroundUrl() {
        return albumArtUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return albumArtUrl;
    }

    @Override
    protected String getHeaderLine1() {
        // Null until the first page loads, so the header shows an empty line until then.
        return albumsCountText == null ? "" : albumsCountText;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createContentView; a new receiver is made each time the
        // view is created, so each view has exactly one registration.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        favoritesController2 = QobuzUiManager.getInstance().getArtistCache(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // A new fragment takes the artist from its arguments, and a recreated one takes the
            // copy saveResults wrote under the same key. The favorite flag is always read from the
            // arguments.
            if(savedInstanceState == null) {
                artist = (Artist) args.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
            } else {
                artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
            }
            isFavoriteArtist = args.getBoolean("com.solrovia.playfi.qobuz.extra.is_favorite_artist");
        }
    }

    @Override
    protected int getOptionsMenuId() {
        // Returns -1 instead of the artist menu while no album data set has been loaded.
        return getAlbumDataSet() != null ? R.menu.qobuz_artist_menu : -1;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artist != null ? artist.getName() : "";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createContentView(context, container, savedInstanceState);

        // Registered with the view, so its lifetime matches the unregister call in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_favorite_artists");
        favoritesReceiver = new FavoriteArtistsReceiver(this);
        getBroadcastManager().registerReceiver(favoritesReceiver, intentFilter);

        return contentView;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected void saveResults(Bundle bundle, String searchTerm) {
        // Saved under the keys that restoreResults reads back, alongside the base class results.
        bundle.putSerializable("com.solrovia.playfi.qobuz.extra.artist", artist);
        bundle.putString("com.solrovia.playfi.qobuz.extra.album_image_url", albumArtUrl);
        bundle.putString("com.solrovia.playfi.qobuz.extra.artist_albums_number", albumsCountText);
        super.saveResults(bundle, searchTerm);
    }

    @Override
    protected int getResultCode(Intent intent) {
        int resultCode = super.getResultCode(intent);
        // Only the first page (offset 0) does this, since loadPage has just set albumArtUrl and
        // albumsCountText. Invalidating the menu lets getOptionsMenuId return the artist menu now
        // that data exists. A later page, such as offset 20, leaves the menu and header alone.
        if(getActivity() != null && getAlbumDataSet() != null && getAlbumDataSet().getOffset() == 0) {
            getActivity().supportInvalidateOptionsMenu();
            reinitializeHeader();
        }
        return resultCode;
    }

    @Override
    protected void onMenuOpened(PopupMenu menu, ListItem2 item, int position) {
        MenuItem seeArtistMenuOption = menu.getMenu().findItem(R.id.seeArtist);
        if (seeArtistMenuOption != null) {
            //We are already at artist contents. Don't show the 'See Artist' menu option.
            seeArtistMenuOption.setVisible(false);
        }
        super.onMenuOpened(menu, item, position);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String searchTerm) {
        // Reads the three keys written by saveResults; a missing key gives null, and
        // getHeaderLine1 then falls back to an empty string.
        artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
        albumArtUrl = savedInstanceState.getString("com.solrovia.playfi.qobuz.extra.album_image_url");
        albumsCountText = savedInstanceState.getString("com.solrovia.playfi.qobuz.extra.artist_albums_number");
        super.restoreResults(savedInstanceState, searchTerm);
    }

    @Override
    protected AlbumDataSet loadPage(int offset, int limit) throws QobuzException {
        // The artist must already be set by onCreate or restoreResults; its id goes to the session
        // as a string, along with the paging window.
        ArtistDetails artistDetails = session.getArtistDetails(String.valueOf(artist.getID()), offset, limit);
        if(artistDetails != null) {
            albumArtUrl = artistDetails.getAlbumArtURI();
            // The album total both selects the plural form and fills its placeholder; a count of
            // 12 picks the form for 12 and formats 12 into it. This runs on every page, so the
            // text tracks the latest total returned.
            albumsCountText = getResources().getQuantityString(R.plurals.Albums, artistDetails.getAlbumsCount(), artistDetails.getAlbumsCount());

            return artistDetails.getAlbumDataSet();
        } else {
            return null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favoriteMenu = menu.findItem(R.id.addToFavorites);
        if (favoriteMenu != null && getAlbumDataSet() != null) {
            // The item stays disabled and shows the loading text until the toggler, which is
            // handed the menu item itself, updates it with the artist's favorite state.
            favoriteMenu.setEnabled(false);
            favoriteMenu.setTitle(getString(R.string.Tidal_Loading));
            favoritesController2.startStateUpdate(String.valueOf(artist.getID()), favoriteMenu, QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Cancels the pending lookup for the same artist id; here the type is passed in string
        // form, while startStateUpdate takes the enum.
        favoritesController2.cancelStateUpdate(String.valueOf(artist.getID()), QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every selection as handled; only the favorite item goes to the toggler, with the
        // artist's id and name.
        if(item.getItemId() != R.id.addToFavorites){
            super.onOptionsItemSelected(item);
        } else {
            favoritesController2.onFavoriteMenuItemSelected(item, String.valueOf(artist.getID()), artist.getName(), QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS);
        }
        return true;
    }

    @Override
    protected int getItemMenuId() {
        return R.menu.qobuz_album_menu;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.artist_albums_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.artist_albums_success";
    }

    @Override
    public String getLogTag() {
        return "ArtistContentsFragment";
    }

    @Override
    protected int getAlbumArtResId() {
        return R.drawable.qobuz_alrtist_art_default;
    }

}
