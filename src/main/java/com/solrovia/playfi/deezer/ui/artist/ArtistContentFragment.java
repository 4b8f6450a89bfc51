/*
 * Extends the shared artist content screen with a favorite toggle, an artist radio entry and a
 * confirmed removal from favorites. onAttach fetches the favorite helper and AppSession, onCreate
 * turns on the options menu, and createContentView registers a DeleteArtistReceiver that
 * onDestroyView unregisters. Each result read through getResultCode invalidates the options menu,
 * so onPrepareOptionsMenu can show or hide the favorite and radio items once the artist is known.
 * Removal asks for confirmation through an alert-dialog broadcast, and the update itself runs when
 * the receiver gets launch_delete_artist_task.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.favorites.DeezerFavoriteMenuHelper;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Fragment used to display all the tracks of an artist.
 */
public class ArtistContentFragment extends com.solrovia.playfi.deezer.ui.content.ArtistContentFragment {

    /**
     * These fields are package-private because DeleteArtistReceiver reads actionHelper and
     * favoriteMenuItem directly. The receiver reference is kept so onDestroyView can unregister
     * the same object.
     */
    BroadcastReceiver deleteArtistReceiver;
    DeezerFavoriteMenuHelper actionHelper;
    /**
     * Holds the last favorite item seen in onPrepareOptionsMenu; it is null until the menu has
     * been prepared once.
     */
    MenuItem favoriteMenuItem;

    private AppSession playerManager3;

    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return artistImageUrl;
    }

    /**
     * numberOfAlbums is both the plural selector and the format argument, so 3 picks the plural
     * form and fills in 3.
     */
    @Override
    protected String getHeaderLine2() {
        return getResources().getQuantityString(R.plurals.Albums, numberOfAlbums, numberOfAlbums);
    }

    @Override
    protected String getHeaderLine1() {
        return artistName;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in createContentView, so the receiver of each created view
        // is removed when that view is destroyed.
        getBroadcastManager().unregisterReceiver(deleteArtistReceiver);
    }


    @Override
    public String getLogTag() {
        return "DeezerArtistContentFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.artist_tracks_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.artist_tracks_load_success";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected int getAlbumArtResId() {
        TypedValue typedValue = new TypedValue();

        Theme theme = getThemedContext().getTheme();
        // The art follows the active theme through the now_playing_art attribute.
        theme.resolveAttribute(R.attr.now_playing_art, typedValue, true);

        return typedValue.resourceId;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.createContentView(context, container, savedInstanceState);

        // The delete receiver is registered after the base view is built, and it listens only for
        // launch_delete_artist_task.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.deezer.launch_delete_artist_task");

        deleteArtistReceiver = new DeleteArtistReceiver(this);
        getBroadcastManager().registerReceiver(deleteArtistReceiver, intentFilter);

        return rootView;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_tracks_option_menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.addToFavorite);
        if (menuItem != null) {
            // The item is stored before the loaded check, so DeleteArtistReceiver has it even
            // while it is hidden.
            favoriteMenuItem = menuItem;
            // Show the favorite item only once the artist has been loaded.
            if (((DeezerResultsViewModel) viewModel).artistResults != null && artist != null) {
                actionHelper.updateFavoriteMenu(artistId, menuItem, DeezerFavoriteMenuHelper.FavoriteType.ARTIST, getActivity(), artist,
                                                getBroadcastManager());
            } else {
                menuItem.setVisible(false);
            }
        }
        // The radio item is hidden while no artist is known; once an artist is loaded, it is not
        // touched here.
        menuItem = menu.findItem(R.id.playArtistRadio);
        if (menuItem != null) {
            if (artist == null) {
                menuItem.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        actionHelper = DeezerSingleton.getInstance().getArtistLoader(context);

        playerManager3 = AppSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Invalidates the options menu before returning the base result, so every result read here
        // triggers a new onPrepareOptionsMenu pass. The menu is left alone when the fragment has
        // no activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
        return super.getResultCode(intent);
    }

    /**
     * Compares the artist id, not the object. If artist 7's radio is playing or paused in the
     * current zone in ARTIST_RADIO mode and artist 7 is picked again, the now-playing screen
     * opens. Any other artist, mode or a stopped zone loads a new radio.
     */
    private void startRadio(Artist artist) {
        boolean sameDataSourceIsAlreadyPlaying;
        PlayerManager playerFacade = PlayerManager.getInstance();

        // Whether this artist's radio is already playing in the current zone
        sameDataSourceIsAlreadyPlaying = (playerFacade.isPlaying(playerManager3.getCurrentZone())
                || playerFacade.isPaused(playerManager3.getCurrentZone()))
                && playerFacade.getSourceKind(playerManager3.getCurrentZone()) == MediaSourceType.DEEZER_RADIO
                && deezerManager.getRadioMode() == DeezerRadioMode.ARTIST_RADIO
                && deezerManager.getArtist() != null && deezerManager.getArtist().getArtistId() == artist.getArtistId();

        Logger.debug(logTag, "startRadio - selectingAlreadyPlayingTrack: " + sameDataSourceIsAlreadyPlaying);
        if (sameDataSourceIsAlreadyPlaying) {
            openNowPlaying();
        } else {
            playArtistRadio(artist);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {

            case R.id.addToFavorite:
                // Both directions of the toggle need a loaded artist with isArtistRadioAvailable.
                // Otherwise a now_playing_failure broadcast carries PLAYFI_DEEZER_ARTIST_NO_RADIO,
                // and no favorite change is made.
                if (artist != null && artist.isArtistRadioAvailable()) {
                    // The item's current title picks the direction. When it reads
                    // Remove_From_Favorites, a dialog is requested with task
                    // DELETE_ARTIST_CONTENT, and DeleteArtistReceiver runs the update once
                    // launch_delete_artist_task arrives. Any other title starts the update at
                    // once.
                    if (item.getTitle().toString().equals(getString(R.string.Remove_From_Favorites))) {
                        intent = new Intent("com.solrovia.playfi.deezer.launch_alert_dialog");
                        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Artist));
                        intent.putExtra("alert_dialog_message", String.format(getString(R.string.Artist_Delete_Message), artistName));
                        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
                        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_ARTIST_CONTENT);
                        getBroadcastManager().sendBroadcast(intent);
                    }
                    else {
                        actionHelper.startFavoriteUpdate(artistId, artistName, false, item, DeezerFavoriteMenuHelper.FavoriteType.ARTIST, getActivity());
                    }
                } else {
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                    intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum",
                            new DeezerException(DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                    getBroadcastManager().sendBroadcast(intent);
                }
                return true;

            case R.id.playArtistRadio:
                if (artist != null) {
                    startRadio(artist);
                }
                // Returns true even when artist is null, so the tap is consumed without any
                // action.
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void playArtistRadio(Artist artist) {
        DeezerSingleton.getInstance().loadRadio(artist, getBroadcastManager());
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean hidesTrackArtistLink() {
        return true;
    }
}
