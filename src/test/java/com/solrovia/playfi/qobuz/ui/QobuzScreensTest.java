package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Qobuz as a user meets it: sign in, the main menu, a playlist track played, and a lapsed subscription. */
@RunWith(RobolectricTestRunner.class)
public class QobuzScreensTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;
    private QobuzActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPlayFiQobuzSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(QobuzActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.7.3");
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Signed out, as the settings screen does, so the next test starts at the sign-in screen.
        com.solrovia.playfi.sdk.qobuz.QobuzService.getInstance().logout();
        speaker.stop();
    }

    private void signIn() throws Exception {
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());
    }

    @Test
    public void signInBrowseAPlaylistAndPlayATrack() throws Exception {
        signIn();
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Playlist");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "UserPlaylistsFragment"), "City After Dark");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "PlaylistContentsFragment"), "Night Lines");

        ServiceScreens.shown(activity, "QobuzNowPlayingFragment");
        // The free account's sample of the track was started and reported to the service.
        assertTrue(ShadowPlayFiQobuzSDKJNI.getReports().contains("start:1005"));
    }

    @Test
    public void aLapsedSubscriptionOffersTheStorePage() throws Exception {
        ShadowPlayFiQobuzSDKJNI.setSubscription("lapsed");
        signIn();

        DialogFragment renew = (DialogFragment) ServiceScreens.shown(activity, "QobuzAlertDialogFragment");
        ((AlertDialog) renew.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("http://www.qobuz.com/store-router/pages/dtsplayfi", ServiceScreens.openedPage().getDataString());
    }
}
