package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertTrue;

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
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A custom station made under Create stations: Next plays its next track, and past the skip limit the dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioCustomStationTest extends MusicServiceScreenTest {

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
