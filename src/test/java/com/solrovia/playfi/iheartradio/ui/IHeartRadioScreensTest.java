/*
 * Plays a podcast episode reached through Podcasts › News › Morning Briefing and checks it streams
 * to the speaker. It then taps the now-playing screen's skip buttons through seekOnTapping, which
 * returns the position each tap leads to, in milliseconds.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.nowplaying.PodcastNowPlayingFragment;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * iHeartRadio's screens past sign-in (stubs/data/iheartradio.json): a podcast's episode from the
 * Podcasts menu, and its now-playing screen's skip buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioScreensTest extends MusicServiceScreenTest {

    @Test
    public void aPodcastEpisodeChosenUnderPodcastsStreamsToTheSpeakerAndSkipsWithin() throws Exception {
        // Set before pairing and opening, so it is in place before the episode is streamed; the
        // 60000 ms bounds below match it.
        AudioStreamServer.setSeconds(60);
        pairSpeaker("127.0.27.1");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");

        rows("Podcasts");
        assertEquals(Arrays.asList("Comedy", "News"), rows(null));
        rows("News");
        rows("Morning Briefing");
        // the details screen's header (generic_layout_list_album_header) is styled, its episodes listed
        assertEquals(Arrays.asList("Monday Briefing", "Tuesday Briefing"), rows(null));
        rows("Monday Briefing");

        assertTrue(shown() instanceof PodcastNowPlayingFragment);
        assertTrue(AudioStreamServer.getRequests().contains("/iheart/episode/8011.mp3"));
        assertTrue(speaker.audioBytes() > 0);

        // +30 s from where the episode is, then -10 s from there
        PodcastNowPlayingFragment nowPlaying = (PodcastNowPlayingFragment) shown();
        int forward = seekOnTapping(nowPlaying, PlaybackControl.NEXT_TRACK, 0);
        // A forward skip of 30 s lands from 30000 up to, but not including, 60000 ms.
        assertTrue(String.valueOf(forward), forward >= 30000 && forward < 60000);
        int back = seekOnTapping(nowPlaying, PlaybackControl.PREVIOUS_TRACK, 1);
        // Back must fall within 10000 ms before forward and stay below it: with forward at 32000,
        // back lies from 22000 to 31999.
        assertTrue(forward + " " + back, back >= forward - 10000 && back < forward);
    }
}
