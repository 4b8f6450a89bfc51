/*
 * Signs in, checks the For You list, and plays Smooth Jazz 98, which must show
 * LiveRadioNowPlayingFragment, request its stream and deliver audio to the paired speaker.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A live station chosen under For You plays on the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioPlayTest extends MusicServiceScreenTest {

    @Test
    public void aLiveStationStreamsToTheSpeakerAndNowPlayingShows() throws Exception {
        pairSpeaker("127.0.6.5");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");

        rows("For you");
        // For You lists the three live stations in this order.
        assertEquals(Arrays.asList("Harbor Hits 100", "Smooth Jazz 98", "Coast Talk 790"), rows(null));
        rows("Smooth Jazz 98");

        assertTrue(shown() instanceof LiveRadioNowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/live/102.m3u8"));
        // The speaker has received audio bytes, not just a request for the stream.
        assertTrue(speaker.audioBytes() > 0);
    }
}
