/*
 * Checks Pandora's genres browsing. After sign-in, the stations menu opens genres, "Jazz" opens
 * its stations, and tapping "Late Night Jazz" adds it to the account and starts it playing.
 * rows(null) reads the current titles and rows with a title taps that row.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** Genres, opened from the stations list's menu: a genre's station is added and plays. */
@RunWith(RobolectricTestRunner.class)
public class PandoraGenresTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void aGenresStationIsAddedAndPlays() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.27.2");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        // Opens genres from the stations list's menu; idle lets the list show.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.menu_browse_genres));
        idle();
        assertEquals(Arrays.asList("Jazz", "Rock"), rows(null));

        rows("Jazz");
        assertEquals(Arrays.asList("Smooth Jazz", "Late Night Jazz"), rows(null));
        // Tapping a genre station adds it and starts playback.
        rows("Late Night Jazz");

        // the genre's station is added to the account and plays
        assertTrue(shown() instanceof NowPlayingFragment);
        // The server's account must now hold the station, not just the screen.
        assertTrue(PandoraServer.getStationNames().contains("Late Night Jazz"));
        // Audio at the speaker shows that the station plays.
        assertTrue(speaker.audioBytes() > 0);
    }
}
