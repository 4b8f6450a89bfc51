/*
 * Checks the podcast now-playing screen's skip controls against the playback position. It uses the
 * pairing and opening helpers of MusicServiceScreenTest and starts the vTuner server with the
 * audio server set to 60 seconds. It then backs out of the favorites and walks Podcasts, Talk, the
 * show and its first episode. NEXT_TRACK must move the position 30 s ahead and PREVIOUS_TRACK 10 s
 * back.
 */
package com.solrovia.playfi.vtuner.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.vtuner.ui.nowplaying.PodcastNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;
import com.solrovia.playfi.widget.ItemListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A vTuner podcast episode from the main menu's Podcasts: its now-playing screen's skip buttons. */
@RunWith(RobolectricTestRunner.class)
public class VtunerPodcastTest extends MusicServiceScreenTest {

    @After
    public void stopVtuner() {
        VtunerServer.reset();
    }

    @Test
    public void theSkipButtonsSeekTheEpisodeOnTheSpeaker() throws Exception {
        VtunerServer.start();
        // 60 seconds leaves room for a 30 s skip, since the first assertion needs the position in
        // [30 000, 60 000) ms.
        AudioStreamServer.setSeconds(60);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        pairSpeaker("127.0.41.3");
        open(VtunerActivity.class);
        // the saved favorite takes the main menu straight on to the favorites
        ItemListFragment list = ServiceScreens.onTop(activity, VTunerCommonListFragment.class);
        // Back leaves the favorites list the activity opens on and returns to the main menu, where
        // Podcasts is listed.
        activity.onBackPressed();
        for (String row : new String[]{"Podcasts", "Talk", "Stand-in Talk", "Episode One"}) {
            // Each click pushes a new list; the previous list is handed to top, and the result is
            // cast before the next row is clicked.
            list = (ItemListFragment) ServiceScreens.top(activity, list);
            ServiceScreens.click(list, row);
        }
        PodcastNowPlayingFragment nowPlaying = ServiceScreens.onTop(activity, PodcastNowPlayingFragment.class);

        // +30 s from where the episode is, then -10 s from there
        int forward = seekOnTapping(nowPlaying, PlaybackControl.NEXT_TRACK, 0);
        // The results are compared as milliseconds. Starting near 0, a forward value of 31 200
        // passes, while 29 000 fails.
        assertTrue(String.valueOf(forward), forward >= 30000 && forward < 60000);
        int back = seekOnTapping(nowPlaying, PlaybackControl.PREVIOUS_TRACK, 1);
        // With forward 31 200, back must lie in [21 200, 31 200): behind the earlier position by
        // no more than 10 s.
        assertTrue(forward + " " + back, back >= forward - 10000 && back < forward);
    }
}
