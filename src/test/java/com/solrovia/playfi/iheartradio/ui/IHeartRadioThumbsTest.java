/*
 * Creates a custom station from a search on the Create stations screen and waits for the thumbs-up
 * control on its now-playing screen to become enabled. It taps the control, then checks that the
 * SDK shadow recorded an up vote. Recorded votes are compared only up to their last space, so
 * whatever follows that space is ignored.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.iheartradio.ui.mapping.PredictiveSearchResultFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingCustomRadioFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thumbs up on a custom station's now-playing screen rates the playing track for that station. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioThumbsTest extends MusicServiceScreenTest {

    @Test
    public void aThumbsUpRatesTheStationsTrack() throws Exception {
        // Tracks long enough that the first still plays when the thumbs up is tapped.
        AudioStreamServer.setSeconds(60);
        pairSpeaker("127.0.36.2");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        AppCompatActivity screen = (AppCompatActivity) activity;
        rows("Create stations");
        SearchScreens.type(screen, "Ella", true);
        ServiceScreens.tapRow(SearchScreens.shown(screen, PredictiveSearchResultFragment.class), "Sunrise Walk");
        NowPlayingCustomRadioFragment nowPlaying = SearchScreens.shown(screen, NowPlayingCustomRadioFragment.class);

        // Polls until the control reports enabled, idling the main looper each time so pending UI
        // updates are applied before the check. The enabled view itself is returned for the click.
        View thumbsUp = SdkTestSupport.waitFor(() -> {
            idle();
            View control = nowPlaying.getControlView(PlaybackControl.THUMBS_UP);
            return control.isEnabled() ? control : null;
        }, 15000);
        thumbsUp.performClick();

        // A second poll is needed because the vote reaches the shadow after the click; null keeps
        // waitFor polling while the list is empty.
        String vote = SdkTestSupport.waitFor(() -> ShadowPlayFiIHeartRadioSDKJNI.getThumbs().isEmpty() ? null : ShadowPlayFiIHeartRadioSDKJNI.getThumbs().get(0), 15000);
        // For a recorded vote shaped like "up 701 X", cutting at the last space leaves "up 701",
        // which is what must match.
        assertEquals("up 701", vote.substring(0, vote.lastIndexOf(' ')));
    }
}
