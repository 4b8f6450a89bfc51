/*
 * Runs one vTuner search. With the vTuner server started and a loopback speaker paired to zone 0,
 * the activity opens on the favorites list, "jazz" is typed, and the results must include
 * "Loopback Jazz" but not "Harbour News Radio". Tapping the match must open the radio now-playing
 * screen and make the audio server receive a request for that station's stream. All setup happens
 * inside the test, and tearDown stops the activity, the speaker and the servers.
 */
package com.solrovia.playfi.vtuner.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.VtunerServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchResultFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** vTuner's search: the favorites screen's search, a typed query, a station tapped. */
@RunWith(RobolectricTestRunner.class)
public class VtunerSearchTest {

    private LoopbackSpeaker speaker;
    private ActivityController<VtunerActivity> controller;

    @After
    public void tearDown() {
        // tearDown relies on the test body having set controller and speaker.
        controller.pause().stop().destroy();
        speaker.stop();
        VtunerServer.reset();
        AudioStreamServer.stop();
    }

    @Test
    public void aSearchListsTheMatchingStationsAndATapPlaysOne() throws Exception {
        VtunerServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        speaker = LoopbackSpeaker.start("127.0.26.7");
        speaker.pair(ZoneId.ZONE_0);
        controller = Robolectric.buildActivity(VtunerActivity.class).setup();
        VtunerActivity activity = controller.get();
        // Waiting for the favorites list first means the search opens from the screen the activity
        // lands on.
        SearchScreens.shown(activity, VTunerCommonListFragment.class);

        SearchScreens.openSearch(activity);
        SearchScreens.type(activity, "jazz", true);

        SearchResultFragment results = SearchScreens.shown(activity, SearchResultFragment.class);
        List<String> found = SearchScreens.results(results);
        // The toString message lists the titles actually found on failure; the excluded favorite
        // shows the results are filtered by the query.
        assertTrue(found.toString(), found.contains("Loopback Jazz") && !found.contains("Harbour News Radio"));
        ServiceScreens.tapRow(results, "Loopback Jazz");
        SearchScreens.shown(activity, RadioNowPlayingFragment.class);
        // Waits up to 15 000 ms for the station's stream path to appear among the audio server's
        // requests.
        assertTrue(SdkTestSupport.waitFor(() -> AudioStreamServer.getRequests().contains("/vtuner/loopback-jazz.wav") ? true : null, 15000));
    }
}
