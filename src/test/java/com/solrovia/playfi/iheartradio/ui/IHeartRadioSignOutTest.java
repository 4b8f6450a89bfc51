/*
 * Signs in, opens Settings, taps its log-out row and confirms the dialog. It then checks both the
 * fragment shown and the SDK shadow's signed-in flag, so a log-out that changed only the screen or
 * only the session would fail.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.ServiceScreens;
import com.solrovia.playfi.iheartradio.ui.login.IHeartRadioLoginFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiIHeartRadioSDKJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out from iHeartRadio's settings, confirmed in its dialog, returns to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioSignOutTest extends MusicServiceScreenTest {

    @Test
    public void logOutInSettingsShowsTheSignInScreenAgain() throws Exception {
        pairSpeaker("127.0.36.3");
        open(IHeartRadioActivity.class);
        signIn("listener@example.com", "standin-password");
        rows("Settings");

        rows("Settings log out");
        // The confirmation is found by its fragment tag, and getDialog gives the AlertDialog whose
        // positive button confirms.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ServiceScreens.shown(activity, "AlertDialogFragment:0")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the fragment change has happened before the
        // assertions.
        idle();

        assertTrue(String.valueOf(shown()), shown() instanceof IHeartRadioLoginFragment);
        assertFalse(ShadowPlayFiIHeartRadioSDKJNI.isSignedIn());
    }
}
