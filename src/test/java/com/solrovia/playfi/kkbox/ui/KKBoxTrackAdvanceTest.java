package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.KkboxAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiKKBoxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * KKBOX's chart, KKBOX opened as the home screen launches it, with a premium account: in KKBOX Chart (Open Highway, Sunrise Walk, Desert Motel) the now-playing
 * screen's Next moves to the next track and Previous back, a track's end plays the next one, and
 * the last one's end is the end of the list, where Porch stops.
 */
@RunWith(RobolectricTestRunner.class)
public class KKBoxTrackAdvanceTest {

    private LoopbackSpeaker speaker;
    private ActivityController<KKBoxActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        KkboxManager.getInstance().logout();
        speaker.stop();
        AudioStreamServer.stop();
    }

    @AfterClass
    public static void stopPage() {
        KkboxAuthServer.stop();
    }

    @Test
    public void nextPreviousAndATracksEndMoveThroughTheChartToItsEnd() throws Exception {
        ShadowPlayFiKKBoxSDKJNI.reset();
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(KKBoxActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.11");
        KKBoxActivity activity = controller.get();
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.renew_subscription_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Charts");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "ChartsFragment"), "KKBOX Chart");
        // Streams long enough to press the buttons within a track.
        AudioStreamServer.setSeconds(30);
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistTracksFragment"), "Sunrise Walk");
        AbstractNowPlayingFragment nowPlaying = (AbstractNowPlayingFragment) ServiceScreens.shown(activity, "NowPlayingTracksFragment");

        // tr-1 is Sunrise Walk, tr-4 Desert Motel (tr-3, Open Highway, is the chart's first).
        assertEquals(Arrays.asList("/kkbox/tr-1.aac"), asked(1));
        tap(nowPlaying, PlaybackControl.NEXT_TRACK);
        assertEquals(Arrays.asList("/kkbox/tr-1.aac", "/kkbox/tr-4.aac"), asked(2));
        // From here each stream is over in 2 s.
        AudioStreamServer.setSeconds(2);
        tap(nowPlaying, PlaybackControl.PREVIOUS_TRACK);

        // Sunrise Walk again, its end Desert Motel, whose end is the end of the list: nothing more
        // is asked for, and Porch stops.
        List<String> chart = Arrays.asList("/kkbox/tr-1.aac", "/kkbox/tr-4.aac", "/kkbox/tr-1.aac", "/kkbox/tr-4.aac");
        assertEquals(chart, asked(4));
        assertEquals("Reached the end of the playlist", SdkTestSupport.waitFor(ShadowToast::getTextOfLatestToast, 15000));
        Thread.sleep(3000);
        assertEquals(chart, AudioStreamServer.getRequests());
        assertFalse(PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()));
    }

    /** Taps the now-playing screen's button, half a second after any earlier tap (the controls' debounce). */
    private static void tap(AbstractNowPlayingFragment nowPlaying, PlaybackControl control) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        nowPlaying.getControlView(control).performClick();
    }

    /** The streams KKBOX's stand-in was asked for, once there are this many. */
    private static List<String> asked(int count) throws Exception {
        try {
            return SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().size() >= count ? AudioStreamServer.getRequests() : null, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("asked for " + AudioStreamServer.getRequests() + ", not " + count);
        }
    }
}
