package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.stubs.services.TidalAuthServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiTidalSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** TIDAL as a user meets it: sign in on the authorization page, the main menu and a genre's page. */
@RunWith(RobolectricTestRunner.class)
public class TidalScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiTidalSDKJNI.reset();
        TidalAuthServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(TidalActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.4");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        TidalManager.getInstance().logout();
        speaker.stop();
    }

    @AfterClass
    public static void stopPage() {
        TidalAuthServer.stop();
    }

    /** The launch screen's button, then consent on the authorization page. */
    private void signIn() throws Exception {
        ServiceScreens.shown(activity, "LaunchFragment").getView().findViewById(R.id.next_button).performClick();
        ServiceScreens.consentInWebView(ServiceScreens.shown(activity, "WebViewLoginFragment"));
    }

    @Test
    public void signInAndBrowseAGenre() throws Exception {
        ShadowPlayFiTidalSDKJNI.setSubscription("hifi");
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "Genres");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "GenresMainFragment"), "Pop");

        // The genre's page lists its playlists, albums and tracks.
        List<String> rows = ServiceScreens.rows(ServiceScreens.shown(activity, "GenresMainFragment"));
        assertTrue(rows.containsAll(Arrays.asList("Coastal Calm", "Tide Tables", "Harbor Lights")));
    }
}
