/*
 * Walks KKBOX's screens as a user would, finding each fragment by its tag and tapping rows by
 * their labels. Every test signs in through the launch screen and the authorization web view. Each
 * then browses charts, radio, the library, featured playlists or settings, and checks what plays
 * or what is listed. setUp resets the SDK shadow, builds the activity and pairs a speaker;
 * tearDown destroys the activity, logs out and stops the speaker. The authorization server is
 * stopped once after the class. Tests that need playback set a premium account on the shadow
 * before signing in, and the one that does not ends at the upgrade screen.
 */
package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.stubs.services.KkboxAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiKKBoxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** KKBOX as a user meets it: sign in on the authorization page, a chart track, a collected song and a genre station played, the featured playlists, the collected albums and playlists, and the trial that is over. */
@RunWith(RobolectricTestRunner.class)
public class KKBoxScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<KKBoxActivity> controller;
    private KKBoxActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so an account status set by an earlier test does not carry into this
        // one.
        ShadowPlayFiKKBoxSDKJNI.reset();
        ServiceScreens.device();
        // setup() drives the activity through create, start and resume, so its launch fragment can
        // be looked up right away.
        controller = Robolectric.buildActivity(KKBoxActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.2");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        KkboxManager.getInstance().logout();
        speaker.stop();
    }

    @AfterClass
    public static void stopPage() {
        KkboxAuthServer.stop();
    }

    /** The launch screen's sign-in button, then consent on the authorization page. */
    private void signIn() throws Exception {
        // The launch fragment's renew_subscription_button is the one that opens
        // WebViewLoginFragment, where consentInWebView approves access.
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.renew_subscription_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
    }

    @Test
    public void signInBrowseTheChartsAndPlayATrack() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Charts");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "ChartsFragment"), "KKBOX Chart");
        // Tapping a track in the chart's list starts it and opens NowPlayingTracksFragment.
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistTracksFragment"), "Sunrise Walk");

        ServiceScreens.shown(activity, "NowPlayingTracksFragment");
        assertEquals("Sunrise Walk", KkboxManager.getInstance().getTrack().getName());
    }

    @Test
    public void aGenreRadioStationPlays() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Radio");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Jazz");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenerStationCategoryFragment"), "Jazz Station");

        ServiceScreens.shown(activity, "NowPlayingRadioFragment");
        // The radio track is polled: null is returned until getTrack is non-null, then its name,
        // and waitFor's result is what gets compared.
        assertEquals("Late Tram", SdkTestSupport.waitFor(() -> KkboxManager.getInstance().getTrack() == null ? null : KkboxManager.getInstance().getTrack().getName(), 15000));
    }

    @Test
    public void aCollectedSongOfMyLibraryPlays() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "My library");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MyLibraryFragment"), "Collected songs");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "CollectedSongsFragment"), "Sunrise Walk");

        ServiceScreens.shown(activity, "NowPlayingTracksFragment");
        assertEquals("Sunrise Walk", SdkTestSupport.waitFor(() -> KkboxManager.getInstance().getTrack() == null ? null : KkboxManager.getInstance().getTrack().getName(), 15000));
    }

    @Test
    public void signOutInSettingsForgetsTheAccountAndShowsTheLaunchScreen() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Settings");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "SettingsFragment"), "Sign out");
        // The sign-out confirmation is an AlertDialogFragment, and its positive button performs
        // the sign-out.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "AlertDialogFragment")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ServiceScreens.shown(activity, "LaunchFragment");
        // Sign-out must remove the main menu from the fragment manager, not just show the launch
        // fragment above it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"));
        // The refresh token read through getString2 must be null afterwards, so the credentials
        // kept in secure preferences are cleared as well.
        assertNull(SecureSharedPreferences.getInstance(activity).getString2("refresh_token", null));
    }

    @Test
    public void anAccountWhoseTrialIsOverGetsTheUpgradeScreen() throws Exception {
        // No account status is set here, and the sign-in lands on RenewSubscriptionFragment
        // instead of the main menu.
        signIn();

        ServiceScreens.shown(activity, "RenewSubscriptionFragment").getView().findViewById(R.id.generic_upgrade_button).performClick();

        // openedPage gives the intent started for the browser, and its data string must be the
        // billing page.
        assertEquals("https://ssl.kkbox.com/billing.php", ServiceScreens.openedPage().getDataString());
    }

    @Test
    public void featuredListsTheFeaturedCategoriesAndACategorysPlaylists() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Featured");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "FeaturedFragment"), "Jazz");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "FeaturedPlaylistsFragment"), "Easy Jazz");

        Fragment tracks = ServiceScreens.shown(activity, "PlaylistTracksFragment");
        // The rows are polled until both titles are present; extra rows do not fail the check.
        assertTrue(SdkTestSupport.waitFor(() -> ServiceScreens.rows(tracks).containsAll(Arrays.asList("Sunrise Walk", "Late Tram")) ? true : null, 15000));
    }

    @Test
    public void myLibraryListsTheCollectedAlbumsAndPlaylists() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "My library");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MyLibraryFragment"), "Collected albums");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "CollectedAlbumsFragment"), "Early Light");
        Fragment album = ServiceScreens.shown(activity, "AlbumTracksFragment");
        // The album's rows are polled the same way before going back.
        assertTrue(SdkTestSupport.waitFor(() -> ServiceScreens.rows(album).containsAll(Arrays.asList("Sunrise Walk", "Late Tram")) ? true : null, 15000));

        // Two backs return from the album's tracks, past the albums list, to MyLibraryFragment.
        activity.onBackPressed();
        activity.onBackPressed();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MyLibraryFragment"), "Collected playlists");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "CollectedPlaylistFragment"), "Easy Jazz");
        // Only that the playlist's track screen opens is checked here.
        ServiceScreens.shown(activity, "PlaylistTracksFragment");
    }
}
