package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A subscriber browses Amazon Music's menu down to a playlist's track and plays it. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPlayTest extends MusicServiceScreenTest {

    @Test
    public void aTrackOfAPlaylistStreamsToTheSpeakerAndNowPlayingShows() throws Exception {
        pairSpeaker("127.0.6.2");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);

        rows("Playlists");
        rows("Morning Jazz");
        rows("Coffee and Keys");

        assertTrue(shown() instanceof NowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/amazon/stream/t2"));
        assertTrue(speaker.audioBytes() > 0);
    }
}
