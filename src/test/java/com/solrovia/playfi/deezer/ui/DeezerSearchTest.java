/*
 * Drives DeezerActivity under Robolectric from sign-in through search to a tapped track, against
 * DeezerServer and a paired LoopbackSpeaker. It checks both the error toast the app shows and the
 * stream request the server logged. All setup runs inside the test method, and tearDown takes it
 * down in reverse: the activity's lifecycle first, then the SDK facade's session, the speaker and
 * the server.
 */
package com.solrovia.playfi.deezer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.SearchScreens;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.deezer.ui.search.SearchTrackResultsFragment;
import com.solrovia.playfi.stubs.services.DeezerServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDeezerSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Deezer's search as a user meets it: the main menu's search, a typed query, a track tapped. */
@RunWith(RobolectricTestRunner.class)
public class DeezerSearchTest {

    private LoopbackSpeaker speaker;
    private ActivityController<DeezerActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // The test's own activity is already destroyed at this point, so a bare Activity is handed
        // to logout.
        com.solrovia.playfi.sdk.deezer.DeezerFacade.getInstance().logout(new android.app.Activity());
        speaker.stop();
        DeezerServer.stop();
    }

    @Test
    public void aSearchListsTheMatchingTracksAndATapAsksForItsStream() throws Exception {
        // Clears the shadowed native SDK before the server starts and the activity is built.
        ShadowPlayFiDeezerSDKJNI.reset();
        DeezerServer.start();
        DeezerServer.setUserStatus(2);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(DeezerActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.26.1");
        DeezerActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"), "listener@example.com", "standin-password");
        ServiceScreens.shown(activity, "MainMenuFragment");

        SearchScreens.openSearch(activity);
        SearchScreens.type(activity, "tram", true);

        SearchTrackResultsFragment tracks = SearchScreens.shown(activity, SearchTrackResultsFragment.class);
        assertEquals(Arrays.asList("Late Tram"), SearchScreens.results(tracks));
        ServiceScreens.tapRow(tracks, "Late Tram");
        // The track's stream is asked for; the stand-in's placeholder app secret cannot open it,
        // so the failure is shown instead of the now playing screen.
        assertEquals("Server temporarily unavailable", SdkTestSupport.waitFor(() -> {
            // Each poll drains the main looper so that a toast posted there is shown; waitFor
            // retries until the lambda returns non-null or 15000 ms pass.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getTextOfLatestToast();
        }, 15000));
        // The request log proves the tap reached the streaming endpoint even though playback
        // failed.
        assertTrue(DeezerServer.getRequests().contains("GET streaming/track/2003"));
    }
}
