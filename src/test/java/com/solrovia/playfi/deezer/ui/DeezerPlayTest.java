package com.solrovia.playfi.deezer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.philips.playfi.R;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.stubs.services.DeezerServer;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiDeezerSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * A Deezer listener on a free account skips the upgrade offer, opens a favourite album and taps a
 * track. The album's favourite mark is looked up, not removed; the app asks the stand-in for the
 * track's stream, but the app secret is a placeholder that cannot open the encrypted stream
 * address, so the listener is told and nothing reaches the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerPlayTest {

    private LoopbackSpeaker speaker;
    private ActivityController<DeezerActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        com.solrovia.playfi.sdk.deezer.DeezerFacade.getInstance().logout(new android.app.Activity());
        speaker.stop();
        DeezerServer.stop();
    }

    @Test
    public void aTrackOfAFavouriteAlbumAsksForItsStreamAndThePlaceholderSecretRefusesIt() throws Exception {
        ShadowPlayFiDeezerSDKJNI.reset();
        DeezerServer.start();
        ServiceScreens.device();
        controller = Robolectric.buildActivity(DeezerActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.21.2");
        DeezerActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"), "listener@example.com", "standin-password");
        ServiceScreens.shown(activity, "TimeLimitWarningFragment").getView().findViewById(R.id.generic_skip_upgrade_button).performClick();

        ServiceScreens.tapRow(ServiceScreens.shown(activity, "MainMenuFragment"), "My albums");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "FavoriteAlbumsFragment"), "Early Light");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "AlbumContentsFragment"), "Late Tram");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Server_Temporarily_Unavailable),
                SdkTestSupport.waitFor(() -> {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    return ShadowToast.getTextOfLatestToast();
                }, 20000));
        assertTrue(DeezerServer.getRequests().contains("GET streaming/track/2003"));
        assertFalse(DeezerServer.getRequests().contains("DELETE user/me/albums"));
        assertEquals(Collections.singletonList(401L), DeezerServer.getFavorites("albums"));
        ServiceScreens.shown(activity, "AlbumContentsFragment");
        assertEquals(0, speaker.audioBytes());
    }
}
