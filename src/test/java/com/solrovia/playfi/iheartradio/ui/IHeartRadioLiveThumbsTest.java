/*
 * Plays a live station from For You, taps its thumbs-up, then reads the vote that the iHeartRadio
 * SDK's JNI shadow recorded.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thumbs up on a live station's now-playing screen rates the track that the station's stream names. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioLiveThumbsTest extends MusicServiceScreenTest {

    @Test
    public void aThumbsUpRatesTheLiveStationsTrack() throws Exception {
        AudioStreamServer.setSeconds(60);
        pairSpeaker("127.0.36.13");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("For you");
        rows("Harbor Hits 100");
        LiveRadioNowPlayingFragment nowPlaying = SearchScreens.shown((AppCompatActivity) activity, LiveRadioNowPlayingFragment.class);

        // The station's stream names the track it plays (Sunrise Walk, 701) in its tags.
        View thumbsUp = SdkTestSupport.waitFor(() -> {
            // Each pass idles the looper; the lambda returns the control only once it is enabled,
            // and null to keep waiting.
            idle();
            View control = nowPlaying.getControlView(PlaybackControl.THUMBS_UP);
            return control.isEnabled() ? control : null;
        }, 15000);
        thumbsUp.performClick();

        // Waits until the shadow has recorded a vote, then takes the first one.
        String vote = SdkTestSupport.waitFor(() -> ShadowPlayFiIHeartRadioSDKJNI.getThumbs().isEmpty() ? null : ShadowPlayFiIHeartRadioSDKJNI.getThumbs().get(0), 15000);
        // The vote's first two fields are the direction and 701, the track named in the stream's
        // tags.
        assertEquals("up 701 101", vote);
    }
}
