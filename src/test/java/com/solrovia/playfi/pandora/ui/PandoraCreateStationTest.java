package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.pandora.ui.search.PandoraCreateStationFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** Create station, from the stations list's menu: an artist found by the search becomes a station. */
@RunWith(RobolectricTestRunner.class)
public class PandoraCreateStationTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void anArtistFoundByTheSearchBecomesAStation() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.27.8");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());
        // shown() is the stations list after sign-in; its menu opens the search.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_station));
        idle();

        PandoraCreateStationFragment search = (PandoraCreateStationFragment) shown();
        // Submits the query directly rather than typing it into a field.
        search.onSearchSubmitted("Redline");
        idle();
        Fragment results = null;
        // Keeps the last visible child, which is where the results list is expected.
        for (Fragment child : search.getChildFragmentManager().getFragments()) {
            if (child.isVisible()) {
                results = child;
            }
        }
        ServiceScreens.tapRow(results, "Redline");
        idle();

        // the account has the new station, which plays
        assertEquals(Arrays.asList("Redline Radio", "QuickMix", "The Night Owls Radio", "Dusty Roads Radio"), PandoraServer.getStationNames());
        assertTrue(shown() instanceof NowPlayingFragment);
        // Bytes at the speaker show that the new station really plays.
        assertTrue(speaker.audioBytes() > 0);
    }
}
