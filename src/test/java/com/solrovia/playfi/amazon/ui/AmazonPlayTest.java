/*
 * Two scenarios pair a speaker, mark the account as subscribed through ShadowPlayFiAmazonSDKJNI,
 * open AmazonActivity and descend three menu levels to a track. The first then checks that the
 * now-playing screen shows, that the stream server received the track's path and that the speaker
 * got audio. The second presses shuffle once playback is ready and checks which track is current
 * afterward, and at what index.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.philips.playfi.R;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A subscriber browses Amazon Music's menu down to a playlist's track and plays it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPlayTest extends MusicServiceScreenTest {

    @Test
    public void aTrackOfAPlaylistStreamsToTheSpeakerAndNowPlayingShows() throws Exception {
        pairSpeaker("127.0.6.2");
        // Set before open so the account is subscribed from the first screen; AmazonUnpaidTest
        // shows what browsing gives without this call.
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);

        // Each rows call takes one menu level with the label as given: the main menu row, then the
        // playlist, then the track.
        rows("Playlists");
        rows("Morning Jazz");
        rows("Coffee and Keys");

        assertTrue(shown() instanceof NowPlayingFragment);
        // The path is matched exactly against the list of requested paths, so a request for any
        // other track id does not satisfy it.
        assertTrue(AudioStreamServer.getRequests().contains("/amazon/stream/t2"));
        // A byte count above zero shows that audio reached the paired speaker, not only that the
        // stream was requested.
        assertTrue(speaker.audioBytes() > 0);
    }

    @Test
    public void theShuffleButtonLoadsTheShuffledOrderAroundThePlayingTrack() throws Exception {
        pairSpeaker("127.0.45.1");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        rows("Playlists");
        rows("Morning Jazz");
        rows("Coffee and Keys");

        View shuffle = ((NowPlayingFragment) shown()).getControlView(PlaybackControl.SHUFFLE);
        // waitFor keeps calling the lambda until it returns a non-null value or 15000 ms pass.
        // Each poll calls idle() first and returns the button only when it is enabled and a
        // current track exists, so the click cannot come before playback is set up.
        SdkTestSupport.waitFor(() -> { idle(); return shuffle.isEnabled() && AmazonManager.getInstance().getCurrentTrack() != null ? shuffle : null; }, 15000).performClick();

        // Shuffle shows on; the playing track stays, now at its place (third) in the shuffled order.
        SdkTestSupport.waitFor(() -> { idle(); return activity.getString(R.string.Shuffle_Enable).equals(shuffle.getContentDescription()) ? shuffle : null; }, 15000);
        // The title is unchanged, so shuffle reordered the queue around the playing track instead
        // of starting another one.
        assertEquals("Coffee and Keys", AmazonManager.getInstance().getCurrentTrack().getTrackDefinition().getTitle());
        // The index is zero-based, so 2 is the third slot.
        assertEquals(2, AmazonManager.getInstance().getCurrentIndex());
    }
}
