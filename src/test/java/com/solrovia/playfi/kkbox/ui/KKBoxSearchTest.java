/*
 * Signs in to KKBOX with a premium account, opens search from the main menu and types a query. It
 * checks that the predictive results include the matching track but not another, then taps it and
 * expects now playing with that track. All setup happens inside the test itself. tearDown destroys
 * the activity, logs out, stops the speaker and also stops the authorization server.
 */
package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.kkbox.ui.search.PredictiveSearchResultFragment;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.stubs.services.KkboxAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiKKBoxSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** KKBOX's search as a user meets it: the main menu's search, a typed query, a track tapped. */
@RunWith(RobolectricTestRunner.class)
public class KKBoxSearchTest {

    private LoopbackSpeaker speaker;
    private ActivityController<KKBoxActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        KkboxManager.getInstance().logout();
        speaker.stop();
        KkboxAuthServer.stop();
    }

    @Test
    public void aSearchListsTheMatchingTracksAndATapPlaysOne() throws Exception {
        // The shadow is reset and the account made premium before the activity is built, so the
        // sign-in that follows reaches the main menu.
        ShadowPlayFiKKBoxSDKJNI.reset();
        ShadowPlayFiKKBoxSDKJNI.setAccountStatus(PlayfiAppCredentials.AccountType.KKBOX_PREMIUM);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(KKBoxActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.26.2");
        KKBoxActivity activity = controller.get();
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.renew_subscription_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
        // Looking up MainMenuFragment confirms that sign-in finished before search is opened.
        ServiceScreens.shown(activity, "MainMenuFragment");

        SearchScreens.openSearch(activity);
        SearchScreens.type(activity, "tram", true);

        PredictiveSearchResultFragment results = SearchScreens.shown(activity, PredictiveSearchResultFragment.class);
        List<String> found = SearchScreens.results(results);
        // Sunrise Walk is the other track these tests use, so its absence shows that the results
        // are filtered by the query. The list is the failure message.
        assertTrue(found.toString(), found.contains("Late Tram") && !found.contains("Sunrise Walk"));
        ServiceScreens.tapRow(results, "Late Tram");
        ServiceScreens.shown(activity, "NowPlayingTracksFragment");
        // The track is read as soon as the now-playing fragment is found, without polling.
        assertEquals("Late Tram", KkboxManager.getInstance().getTrack().getName());
    }
}
