/*
 * Walks TidalActivity under Robolectric through sign-in and the main menu's browse screens for a
 * HiFi subscriber, checking each screen by the titles of its rows. setUp resets
 * ShadowPlayFiTidalSDKJNI, starts TidalAuthServer, builds the activity and pairs a
 * LoopbackSpeaker, but leaves sign-in to each test. signIn and subscriberOpens set the
 * subscription, pass the launch and consent screens and tap a main-menu row. The private rows
 * helper waits on lists that fill in after they are shown, and tearDown's logout returns the
 * shared TidalManager to signed out between tests.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.tidal.ui.discovery.DiscoveryAlbumsFragment;
import com.solrovia.playfi.tidal.ui.mymusic.MyMusicAlbumsFragment;
import com.solrovia.playfi.tidal.ui.mymusic.MyMusicPlaylistsFragment;
import com.solrovia.playfi.tidal.ui.rising.RisingAlbumsFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** TIDAL as a user meets it: sign in on the authorization page, the main menu, a genre's page, what's new, rising, discovery, moods and my collection. */
@RunWith(RobolectricTestRunner.class)
public class TidalScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset at the start of every test, before the activity exists, so a subscription set by
        // an earlier test does not carry over.
        ShadowPlayFiTidalSDKJNI.reset();
        TidalAuthServer.start();
        ServiceScreens.device();
        // setup() takes the activity through create, start and resume, so LaunchFragment is
        // already shown when signIn looks for it.
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.4");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroyed in lifecycle order before the logout below.
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        TidalManager.getInstance().logout();
        speaker.stop();
    }

    @AfterClass
    public static void stopPage() {
        // Static and run once, after every test in the class, since the one server serves them
        // all.
        TidalAuthServer.stop();
    }

    /** The launch screen's button, then consent on the authorization page. */
    private void signIn() throws Exception {
        // The launch screen has to be shown, and its button clicked, before the login web view
        // exists.
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
    }

    @Test
    public void signInAndBrowseAGenre() throws Exception {
        // The subscription is set before signIn, the same order subscriberOpens keeps.
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Pop");

        // The genre's page lists its playlists, albums and tracks.
        List<String> rows = ServiceScreens.rows(ServiceScreens.shown(activity, "GenresMainFragment"));
        assertTrue(rows.containsAll(Arrays.asList("Coastal Calm", "Tide Tables", "Harbor Lights")));
    }

    /** The list's titled rows once the title shows among them. */
    private List<String> rows(Fragment list, String title) throws Exception {
        // If waitFor gives up with an AssertionError, a new one is thrown that names the missing
        // title and the rows present at that moment, so a failure shows what the list actually
        // held.
        try {
            return SdkTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> rows = ServiceScreens.rows(list);
                // Null keeps waitFor polling. Once the title appears, the whole row list is
                // returned, so callers can check more titles on that same snapshot.
                return rows.contains(title) ? rows : null;
            }, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + title + " in " + ServiceScreens.rows(list));
        }
    }

    /**
     * Used by the browse tests that follow. Sets the hifi subscription before signIn and then taps
     * the given main-menu row by its title.
     */
    private void subscriberOpens(String menuRow) throws Exception {
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), menuRow);
    }

    @Test
    public void whatsNewListsTheNewReleasesAndAnAlbumOpens() throws Exception {
        subscriberOpens("What's new");
        Fragment whatsNew = ServiceScreens.shown(activity, "WhatsNewFragment");
        // The wait is only for "Low Water". The other three titles must already be in that same
        // snapshot, or containsAll fails.
        assertTrue(rows(whatsNew, "Low Water").containsAll(Arrays.asList("Field Recordings", "Rust and Wheat", "Wheat in the Wind")));
        ServiceScreens.tapRow(whatsNew, "Low Water");
        // The returned rows are not used. The call fails the test by throwing if "Low Water Mark"
        // never appears in the album's contents.
        rows(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Low Water Mark");
    }

    @Test
    public void risingAndDiscoveryListTheirAlbums() throws Exception {
        subscriberOpens("Rising");
        // Looked up by class rather than by tag, through SearchScreens.
        rows(SearchScreens.shown(activity, RisingAlbumsFragment.class), "Rust and Wheat");
        // Back returns to MainMenuFragment, which the next line must find before tapping
        // Discovery.
        activity.onBackPressed();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Discovery");
        Fragment albums = SearchScreens.shown(activity, DiscoveryAlbumsFragment.class);
        rows(albums, "Low Water");
        ServiceScreens.tapRow(albums, "Low Water");
        rows(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Low Water Mark");
    }

    @Test
    public void aMoodOpensItsPlaylists() throws Exception {
        subscriberOpens("Moods");
        Fragment moods = ServiceScreens.shown(activity, "PlaylistsMainFragment");
        ServiceScreens.tapRow(moods, "Relax");
        // Every fragment the manager holds is checked, since the screen a mood opens is not looked
        // up by name. The lambda returns true at the first visible fragment listing "Coastal Calm"
        // and null otherwise, so waitFor keeps polling until one does.
        assertTrue(SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && ServiceScreens.rows(fragment).contains("Coastal Calm")) {
                    return true;
                }
            }
            return null;
        }, 15000));
    }

    @Test
    public void myCollectionListsThePlaylistsAndAlbumsAndAnAlbumOpens() throws Exception {
        subscriberOpens("My collection");
        // The ViewPager inside MyMusicFragment's view is needed to switch tabs, because only the
        // playlists list is checked before any switch.
        ViewPager pager = AppScreens.findView(ServiceScreens.shown(activity, "MyMusicFragment").getView(), ViewPager.class);
        rows(SearchScreens.shown(activity, MyMusicPlaylistsFragment.class), "My Mix");
        // Moving to page 2 is what brings MyMusicAlbumsFragment up for the lookup on the next
        // line.
        pager.setCurrentItem(2);
        Fragment albums = SearchScreens.shown(activity, MyMusicAlbumsFragment.class);
        rows(albums, "Rust and Wheat");
        ServiceScreens.tapRow(albums, "Rust and Wheat");
        rows(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Wheat in the Wind");
    }
}
