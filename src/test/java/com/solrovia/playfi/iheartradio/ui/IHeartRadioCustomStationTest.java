package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.iheartradio.ui.mapping.PredictiveSearchResultFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingCustomRadioFragment;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A custom station made under Create stations: Next plays its next track, and past the skip limit the dialog shows and the error is reported once. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioCustomStationTest extends MusicServiceScreenTest {

    private ActivityController<IHeartRadioActivity> relaunched;

    @After
    public void closeRelaunched() {
        if (relaunched != null) {
            relaunched.pause().stop().destroy();
        }
    }

    @Test
    public void nextPlaysTheStationsNextTrackUntilTheSkipLimit() throws Exception {
        pairSpeaker("127.0.32.1");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        AppCompatActivity screen = (AppCompatActivity) activity;

        rows("Create stations");
        SearchScreens.type(screen, "Ella", true);
        ServiceScreens.tapRow(SearchScreens.shown(screen, PredictiveSearchResultFragment.class), "Sunrise Walk");
        NowPlayingCustomRadioFragment nowPlaying = SearchScreens.shown(screen, NowPlayingCustomRadioFragment.class);
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/iheart/track/701.m4a") ? true : null, 15000));
        tapNext(nowPlaying);
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/iheart/track/702.m4a") ? true : null, 15000));

        // the stand-in station has fewer tracks than the hour's skips: the hour's last skip is used up
        AppSession.getInstance().getStreamingUrl().getStreamSkips().setHourlySkipsRemaining(0);
        tapNext(nowPlaying);
        assertTrue(SearchScreens.shown(screen, SkipLimitDialogFragment.class) != null);

        // The SDK reports the limit as iHeartRadio's error: once the user leaves, the app brings iHeartRadio back,
        // which shows its playback-error alert and takes the error (or every later screen would bring it back again).
        Intent relaunch = SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getBooleanExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false) ? next : null;
        }, 15000);
        close();
        relaunched = Robolectric.buildActivity(IHeartRadioActivity.class, relaunch).setup();
        assertNotNull(SdkTestSupport.waitFor(() -> {
            idle();
            return relaunched.get().getSupportFragmentManager().findFragmentByTag("AlertDialogFragment:" + LocationDialogFragment.AlertDialogType.PLAYBACK_ERROR.getId());
        }, 15000));
        assertNull(IHeartRadioManager.getInstance().getStatus());
    }

    /** Taps the now-playing screen's Next (thumbs down, thumbs up, play/pause, next, favourite) once it takes taps. */
    private void tapNext(NowPlayingCustomRadioFragment nowPlaying) throws Exception {
        View next = SdkTestSupport.waitFor(() -> {
            idle();
            View button = ((ViewGroup) nowPlaying.getView().findViewById(R.id.now_playing_controls_holder)).getChildAt(3);
            return button.isEnabled() ? button : null;
        }, 15000);
        next.performClick();
        idle();
    }
}
