/*
 * Runs one search through the TuneIn activity opened for a partner speaker. The browse fragment
 * must show, then "harbour" is typed, and the results must hold "Harbour FM" but not "Loopback
 * Jazz 24". Tapping the match must reach the station controls and leave zone 0's player reporting
 * a TuneIn station source. tearDown stops the activity, the SDK, the network, and then the
 * playlist and audio stream servers.
 */
package com.solrovia.playfi.tunein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.AudioStreamServer;
import com.solrovia.playfi.stubs.services.TuneInPlaylistServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTuneInSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.stubs.speaker.StandInNetwork;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInStationControls;
import com.solrovia.playfi.tunein.ui.search.SearchResultsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** TuneIn's search on a partner speaker: the browse screen's search, a typed query, a station tapped. */
@RunWith(RobolectricTestRunner.class)
public class TuneInSearchTest {

    private StandInNetwork network;
    private ActivityController<TuneInActivity> controller;

    @After
    public void tearDown() {
        // The activity is torn down before the SDK and servers it used are stopped.
        controller.pause().stop().destroy();
        SdkTestSupport.stopSdk();
        network.stop();
        TuneInPlaylistServer.stop();
        AudioStreamServer.stop();
    }

    @Test
    public void aSearchListsTheMatchingStationsAndATapPlaysOne() throws Exception {
        // Setup happens in the test body, and tearDown relies on it having set network and
        // controller.
        ShadowPlayFiTuneInSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        network = new StandInNetwork();
        // openFor builds the TuneIn activity for the partner speaker that partnerSpeaker sets up
        // on the network.
        controller = ServiceScreens.openFor(TuneInActivity.class, ServiceScreens.partnerSpeaker(network, "A0B1C2D32601", "127.0.26.6"));
        TuneInActivity activity = controller.get();
        // The search is opened only after the browse fragment is shown, so it starts from the
        // screen a partner speaker gets.
        SearchScreens.shown(activity, TuneInBrowseFragment.class);

        SearchScreens.openSearch(activity);
        SearchScreens.type(activity, "harbour", true);

        SearchResultsFragment results = SearchScreens.shown(activity, SearchResultsFragment.class);
        List<String> found = SearchScreens.results(results);
        // Passing found.toString() as the message prints the titles actually found when the check
        // fails. The second clause shows the query filters the stations rather than listing all of
        // them.
        assertTrue(found.toString(), found.contains("Harbour FM") && !found.contains("Loopback Jazz 24"));
        ServiceScreens.tapRow(results, "Harbour FM");
        SearchScreens.shown(activity, TuneInStationControls.class);
        // This checks the player as well as the screen: zone 0's source kind must have switched to
        // a TuneIn station.
        assertEquals(MediaSourceType.TUNEIN_STATION, PlayerManager.getInstance().getSourceKind(ZoneId.ZONE_0));
    }
}
