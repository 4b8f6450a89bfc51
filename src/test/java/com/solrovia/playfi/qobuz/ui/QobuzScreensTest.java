/*
 * Walks the Qobuz screens through QobuzActivity as a user would; each test starts signed out, with
 * the SDK shadow reset and a speaker paired. Helpers chain the common paths. signIn fills the
 * login fragment, playATrack goes from the main menu through a playlist to now playing,
 * chooseOnNowPlaying waits for a menu item to be enabled before selecting it, and rows polls a
 * list until a title appears. Outcomes are read back from the QobuzService singleton, the shadow's
 * report list or the opened page's intent. The explicit waits here are bounded to 15 seconds.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.qobuz.ui.favorites.FavoritesAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.favorites.FavoritesArtistsFragment;
import com.solrovia.playfi.qobuz.ui.purchases.PurchasesAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.purchases.PurchasesTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Qobuz as a user meets it: sign in, the main menu, a playlist track played and added to the favourites and to a playlist, discover, a favourite track's menu, the favourites, the purchases, and a lapsed subscription. */
@RunWith(RobolectricTestRunner.class)
public class QobuzScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;
    private QobuzActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset per test, which also clears a lapsed subscription set by an earlier test.
        ShadowPlayFiQobuzSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        // Built signed out, so each test meets LoginFragment first.
        controller = Robolectric.buildActivity(QobuzActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.3");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        com.solrovia.playfi.sdk.qobuz.QobuzService.getInstance().logout();
        speaker.stop();
    }

    /**
     * Signs in with the account the SDK shadow itself provides.
     */
    private void signIn() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());
    }

    /**
     * Plays "Night Lines" from "City After Dark" and returns the now-playing fragment, so callers
     * can drive its options menu.
     */
    private Fragment playATrack() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Playlist");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "UserPlaylistsFragment"), "City After Dark");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistContentsFragment"), "Night Lines");
        return ServiceScreens.shown(activity, "QobuzNowPlayingFragment");
    }

    @Test
    public void signInBrowseAPlaylistAndPlayATrack() throws Exception {
        playATrack();
        // The free account's sample of the track was started and reported to the service.
        assertTrue(ShadowPlayFiQobuzSDKJNI.getReports().contains("start:1005"));
    }

    @Test
    public void addToFavoritesOnNowPlayingMakesTheTrackAFavourite() throws Exception {
        // The item is enabled, titled "Add to favorites", once the track's favourite state is known.
        chooseOnNowPlaying(R.id.addToFavorites);

        // Queried on the service rather than the menu, so the check passes only once the add has
        // reached the favourite state; 1005 is the track whose start is reported as "start:1005"
        // when Night Lines plays.
        assertTrue(SdkTestSupport.waitFor(() -> QobuzService.getInstance().isFavorite("1005", QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS) ? true : null, 15000));
    }

    @Test
    public void addToPlaylistOnNowPlayingAddsTheTrackToTheChosenPlaylist() throws Exception {
        chooseOnNowPlaying(R.id.addToPlaylist);
        // Choosing a playlist in the dialog adds the playing track to it.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AddToPlaylistDialogFragment"), "My Favourites Mix");

        assertTrue(SdkTestSupport.waitFor(() -> {
            // Fetches up to 50 tracks of playlist 2001, starting at offset 0, with its track list
            // included.
            Track[] tracks = QobuzService.getInstance().getPlaylistWithExtras("2001", QobuzTypes.PlaylistExtra.EXTRA_TRACKS, 0, 50).getTrackDataSet().getItems();
            // Exactly three tracks with 1005 last: the track was appended once, at the end, while
            // a second add would make four.
            return tracks.length == 3 && tracks[2].getID() == 1005L ? true : null;
        }, 15000));
    }

    /** Plays "Night Lines" and picks the item of the now-playing menu once it is enabled. */
    private void chooseOnNowPlaying(int itemId) throws Exception {
        Fragment nowPlaying = playATrack();
        MenuItem item = SdkTestSupport.waitFor(() -> {
            MenuItem found = shadowOf(activity).getOptionsMenu().findItem(itemId);
            // Only an enabled item is returned; a disabled one keeps waitFor polling.
            return found.isEnabled() ? found : null;
        }, 15000);
        nowPlaying.onOptionsItemSelected(item);
    }

    @Test
    public void aLapsedSubscriptionOffersTheStorePage() throws Exception {
        // Set before sign-in so the account is lapsed from the first check; reset() in setUp
        // undoes it for other tests.
        ShadowPlayFiQobuzSDKJNI.setSubscription("lapsed");
        signIn();

        // The renewal prompt is a DialogFragment, and its AlertDialog's positive button opens the
        // store page.
        DialogFragment renew = (DialogFragment) ServiceScreens.shown(activity, "QobuzAlertDialogFragment");
        ((AlertDialog) renew.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("http://www.qobuz.com/store-router/pages/dtsplayfi", ServiceScreens.openedPage().getDataString());
    }

    /** The list's titled rows once the title shows among them. */
    private List<String> rows(Fragment list, String title) throws Exception {
        // The catch replaces an AssertionError from the wait with one that lists the rows actually
        // present, so a failure shows what was there.
        try {
            return SdkTestSupport.waitFor(() -> {
                // Idled on each poll so rows bound by posted work are included in the list read.
                shadowOf(Looper.getMainLooper()).idle();
                List<String> rows = ServiceScreens.rows(list);
                // the untitled header rows left out
                rows.removeAll(List.of("null"));
                return rows.contains(title) ? rows : null;
            }, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + title + " in " + ServiceScreens.rows(list));
        }
    }

    @Test
    public void discoverListsTheFeaturedAlbumsAndOneOpens() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Discover");
        Fragment discover = ServiceScreens.shown(activity, "DiscoverFragment");
        // rows waits for "String Dawn", and the same polled list must also hold "Late Lines".
        assertTrue(rows(discover, "String Dawn").contains("Late Lines"));
        ServiceScreens.tapRow(discover, "String Dawn");
        assertTrue(rows(ServiceScreens.shown(activity, "AlbumContentsFragment"), "First Light").contains("Noon Adagio"));
    }

    @Test
    public void aFavouriteTracksMenuOffersRemovalOnceItOpens() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Discover");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "DiscoverFragment"), "String Dawn");
        Fragment album = ServiceScreens.shown(activity, "AlbumContentsFragment");
        // Waits for the row to be listed, since its menu can only be opened once it is.
        rows(album, "First Light");
        Menu menu = ServiceScreens.openRowMenu(album, "First Light");

        // The track is already shown inside its album, so the see-album entry is hidden.
        assertFalse(menu.findItem(R.id.seeAlbum).isVisible());
        // Enabled once the favourite state is known; the title then reads as a removal because
        // First Light is already a favourite.
        MenuItem favorite = SdkTestSupport.waitFor(() -> menu.findItem(R.id.addToFavorites).isEnabled() ? menu.findItem(R.id.addToFavorites) : null, 15000);
        assertEquals(activity.getString(R.string.Qobuz_Delete_From_Favorites), String.valueOf(favorite.getTitle()));
    }

    @Test
    public void theFavouritesPagerListsTheFavouriteAlbumsTracksAndArtists() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Favourites");
        // The pager is found in the favourites view so a later page can be selected; the albums
        // page shows first.
        ViewPager pager = AppScreens.findView(ServiceScreens.shown(activity, "FavoritesPagerFragment").getView(), ViewPager.class);
        rows(SearchScreens.shown(activity, FavoritesAlbumsFragment.class), "Late Lines");
        // Index 2 is the artists page, as the FavoritesArtistsFragment lookup next shows.
        pager.setCurrentItem(2);
        Fragment artists = SearchScreens.shown(activity, FavoritesArtistsFragment.class);
        ServiceScreens.tapRow(artists, "Aurora Quartet");
        rows(ServiceScreens.shown(activity, "ArtistContentsFragment"), "String Dawn");
    }

    @Test
    public void purchasesListThePurchasedAlbumsAndTracks() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Purchases");
        ViewPager pager = AppScreens.findView(ServiceScreens.shown(activity, "PurchasesFragment").getView(), ViewPager.class);
        // Equality, not contains: once String Dawn shows, the purchased albums list must hold that
        // row and nothing else.
        assertEquals(List.of("String Dawn"), rows(SearchScreens.shown(activity, PurchasesAlbumsFragment.class), "String Dawn"));
        // Index 1 is the tracks page, as the PurchasesTracksFragment lookup next shows.
        pager.setCurrentItem(1);
        Fragment tracks = SearchScreens.shown(activity, PurchasesTracksFragment.class);
        ServiceScreens.tapRow(tracks, "Night Lines");
        ServiceScreens.shown(activity, "QobuzNowPlayingFragment");
        // Polled, because the start report may come after the now-playing screen appears.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowPlayFiQobuzSDKJNI.getReports().contains("start:1005") ? true : null, 15000));
    }
}
