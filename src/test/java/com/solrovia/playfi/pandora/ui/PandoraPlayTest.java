/*
 * Plays a station with a free account and checks three things: the now-playing screen shows, the
 * paired speaker received a line containing "70 Pandora_Media", and audio bytes arrived at the
 * speaker.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station of the list plays on the stand-in speaker: the sign-in is passed on and the audio streams. */
@RunWith(RobolectricTestRunner.class)
public class PandoraPlayTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void aStationStreamsToTheSpeakerAndNowPlayingShows() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.6.7");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        rows("The Night Owls Radio");

        assertTrue(shown() instanceof NowPlayingFragment);
        // The speaker's received lines are searched as one string. The "70" line carries the
        // service's account to the speaker, as the full answer checked in PandoraPresetSignInTest
        // shows.
        assertTrue(speaker.speaker().getReceived().toString().contains("70 Pandora_Media"));
        // A count above zero only proves that some audio streamed, not how much.
        assertTrue(speaker.audioBytes() > 0);
    }
}
