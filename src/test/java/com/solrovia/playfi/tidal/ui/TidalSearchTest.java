/*
 * Checks TIDAL search in TidalActivity under Robolectric: a HiFi subscriber signs in, types
 * "tide", sees only the matching tracks and taps one to play it. All setup runs inside the single
 * test rather than in an @Before. tearDown stops TidalAuthServer along with the activity, session
 * and speaker, so the server lives for just this test.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.tidal.ui.search.SearchAllResultFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** TIDAL's search as a user meets it: the main menu's search, a typed query, a track tapped. */
@RunWith(RobolectricTestRunner.class)
public class TidalSearchTest {

    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TidalManager.getInstance().logout();
        speaker.stop();
        TidalAuthServer.stop();
    }

    @Test
    public void typingListsTheMatchingTracksAndATapPlaysOne() throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        // Unlike the other TIDAL tests, the subscription is set here before the activity is even
        // built.
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        TidalAuthServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.26.4");
        TidalActivity activity = controller.get();
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        // Waits for the main menu after consent, since search is opened from there.
        ServiceScreens.shown(activity, "MainMenuFragment");

        SearchScreens.openSearch(activity);
        // Each change of the typed text searches at once; the results list the matching tracks.
        SearchScreens.type(activity, "tide", false);

        // The results screen is found by its class, SearchAllResultFragment.
        SearchAllResultFragment results = SearchScreens.shown(activity, SearchAllResultFragment.class);
        List<String> found = SearchScreens.results(results);
        // The failure message is the found list itself. Both tide tracks must be listed, and
        // "Harbor Lights", whose title lacks the typed text, must not be.
        assertTrue(found.toString(), found.containsAll(Arrays.asList("Slack Tide", "Spring Tide")) && !found.contains("Harbor Lights"));
        ServiceScreens.tapRow(results, "Spring Tide");
        // The tap must lead to NowPlayingFragment before the stream requests are read.
        ServiceScreens.shown(activity, "NowPlayingFragment");
        // The list must equal exactly this one entry, so any second request also fails the test.
        assertEquals(Arrays.asList("90003:LOSSLESS"), ShadowPlayFiTidalSDKJNI.getStreamRequests());
    }
}
