/*
 * Sets the account's subscription to PREMIUM, then walks My playlists to Workout Mix and plays its
 * first track, which must show PlaylistNowPlayingFragment, request the track's file and deliver
 * audio to the speaker.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.nowplaying.PlaylistNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** My Playlists, listed for an account with the full subscription (set by this test): a playlist's track plays. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioPlaylistsTest extends MusicServiceScreenTest {

    @Test
    public void aTrackOfMyPlaylistStreamsToTheSpeaker() throws Exception {
        // Set before the activity opens, so the signed-in session starts with the full
        // subscription.
        ShadowPlayFiIHeartRadioSDKJNI.setSubscription("PREMIUM");
        pairSpeaker("127.0.27.10");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");

        rows("My playlists");
        assertEquals(Arrays.asList("Workout Mix"), rows(null));
        rows("Workout Mix");
        // The playlist's tracks in their stored order.
        assertEquals(Arrays.asList("Open Highway", "Coffee and Keys"), rows(null));
        rows("Open Highway");

        assertTrue(shown() instanceof PlaylistNowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/track/704.m4a"));
        assertTrue(speaker.audioBytes() > 0);
    }
}
