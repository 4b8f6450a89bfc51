/*
 * Plays a KKBOX genre station through the app's fragments and saves it as a preset from the
 * now-playing options menu. It then switches to another station, taps the preset card and expects
 * the first station and its track to play again. setUp resets the KKBOX SDK shadow and builds the
 * activity before pairing a speaker. tearDown destroys any preset host activity, then the KKBOX
 * activity, then logs out and stops the speaker. The authorization server is stopped once for the
 * whole class.
 */
package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.ServiceScreens;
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
import org.robolectric.shadows.ShadowDialog;

/** A playing KKBOX radio station saved as a preset from now playing; a tap on its card plays it again. */
@RunWith(RobolectricTestRunner.class)
public class KKBoxPresetTest {

    private LoopbackSpeaker speaker;
    private ActivityController<KKBoxActivity> controller;
    /**
     * Set only when the preset card is tapped, so tearDown checks it for null before destroying
     * it.
     */
    private ActivityController<AppCompatActivity> host;
    private KKBoxActivity activity;

    @Before
    public void setUp() throws Exception {
        // The shadow's state is reached through static methods, so it is reset before each test to
        // keep an earlier account status from carrying over.
        ShadowPlayFiKKBoxSDKJNI.reset();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(KKBoxActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.50.3");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        KkboxManager.getInstance().logout();
        speaker.stop();
    }

    @AfterClass
    public static void stopPage() {
        KkboxAuthServer.stop();
    }

    @Test
    public void aSavedStationPresetPlaysAgainFromItsCard() throws Exception {
        // A premium account is set before signing in; without one, the sign-in ends at the upgrade
        // screen, as KKBoxScreensTest shows.
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.renew_subscription_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Radio");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Jazz");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenerStationCategoryFragment"), "Jazz Station");
        Fragment nowPlaying = ServiceScreens.shown(activity, "NowPlayingRadioFragment");
        // Waits until the manager reports a track, so the station is playing before its
        // now-playing menu is used.
        SdkTestSupport.waitFor(() -> KkboxManager.getInstance().getTrack(), 15000);

        // The save item can be looked up only after the options menu is built, so the looper is
        // idled on each poll until findItem returns it.
        MenuItem save = SdkTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_to_preset);
        }, 15000);
        // The found item is passed straight to the fragment's onOptionsItemSelected, and the
        // dialog that follows is confirmed with its positive button.
        nowPlaying.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Then the user plays another station.
        activity.onBackPressed();
        // Two backs leave now playing and the genre's station list, which brings the screen back
        // to RadioFragment.
        activity.onBackPressed();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "RadioFragment"), "Road Trip Mood");
        // Waiting for the other station ensures the final check cannot pass on the station that
        // was still playing before.
        SdkTestSupport.waitFor(() -> playing().startsWith("Road Trip Mood/") ? true : null, 15000);
        host = AppScreens.tapPreset("Jazz Station");

        // The preset's station plays again.
        assertTrue(SdkTestSupport.waitFor(() -> playing().equals("Jazz Station/Late Tram") ? true : null, 15000));
    }

    /** The playing station and track as "station/track", or "" for none. */
    private static String playing() {
        KkboxManager kkbox = KkboxManager.getInstance();
        // A null station or track maps to an empty string, so the startsWith and equals polls
        // never fail while playback starts. For example, station Jazz Station with track Late Tram
        // gives Jazz Station/Late Tram.
        return kkbox.getStation() == null || kkbox.getTrack() == null ? "" : kkbox.getStation().getName() + "/" + kkbox.getTrack().getName();
    }

}
