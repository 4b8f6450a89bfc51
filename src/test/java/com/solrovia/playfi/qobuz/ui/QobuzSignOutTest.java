/*
 * Signs in, opens Qobuz settings, confirms sign-out in the alert dialog, and checks the outcome.
 * The activity must return to the login screen with the main menu removed. The stored username
 * must be gone from SecureSharedPreferences, so the check covers persisted state as well as the
 * screens. tearDown calls no logout, since the test has already signed out through the UI.
 */
package com.solrovia.playfi.qobuz.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiQobuzSDKJNI;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Qobuz sign-out from its settings, in a class of its own: the sign-out's background work would
 * reach into the next test's session in the same process.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzSignOutTest {

    private LoopbackSpeaker speaker;
    private ActivityController<QobuzActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        speaker.stop();
    }

    @Test
    public void signOutInSettingsForgetsTheAccountAndShowsTheSignInScreen() throws Exception {
        // Reset first so the sign-in below uses the shadow's own account.
        ShadowPlayFiQobuzSDKJNI.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceScreens.device();
        controller = Robolectric.buildActivity(QobuzActivity.class).setup();
        speaker = ServiceScreens.pairedSpeaker("127.0.42.4");
        QobuzActivity activity = controller.get();
        ServiceScreens.signIn(ServiceScreens.shown(activity, "LoginFragment"),
                ShadowPlayFiQobuzSDKJNI.getUsername(), ShadowPlayFiQobuzSDKJNI.getPassword());

        ServiceScreens.tapRow(ServiceScreens.shown(activity, "QobuzMainMenuFragment"), "Settings");
        ServiceScreens.tapRow(ServiceScreens.shown(activity, "SettingsFragment"), "Sign out");
        DialogFragment confirm = (DialogFragment) ServiceScreens.shown(activity, "QobuzAlertDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The login screen is found first, and only then is the main menu's absence checked.
        ServiceScreens.shown(activity, "LoginFragment");
        // A null tag lookup means the main menu fragment was removed, not just covered by the
        // login screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("QobuzMainMenuFragment"));
        // With a null default, a null result means no stored username is read back.
        assertNull(SecureSharedPreferences.getInstance(activity).getString2("qobuz_username", null));
    }
}
