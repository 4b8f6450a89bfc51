package com.solrovia.playfi.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppScreens;
import com.solrovia.playfi.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up flow, password step (SetupEnterPasswordActivity) for a network chosen by hand: the screen
 * names the network, an empty password is refused with a prompt, a too short WPA password is
 * refused, and a valid one is kept and leads on to the connecting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupEnterPasswordActivityTest {

    private SetupEnterPasswordActivity activity;

    @Before
    public void setUp() {
        AppSession session = AppSession.getInstance();
        session.setWifiSetupPending(false);
        session.setPendingPair("WPA2", "HomeNetwork");
        activity = Robolectric.buildActivity(SetupEnterPasswordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(String password) {
        ((EditText) activity.findViewById(R.id.edittext)).setText(password);
        ((Button) activity.findViewById(R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenNamesTheChosenNetwork() {
        TextView message = activity.findViewById(R.id.text1);
        assertTrue(message.getText().toString().contains("HomeNetwork"));
    }

    @Test
    public void anEmptyPasswordIsRefusedWithAPrompt() {
        submit("");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppScreens.shows(dialog.getWindow().getDecorView(), activity.getString(R.string.Please_Enter_A_Password)));
        assertNull("setup does not go on", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTooShortWpaPasswordIsRefused() {
        AppSession.getInstance().setCurrentMediaName(null);
        submit("short");

        // The screen keeps the typed password, stores none, shows no prompt and does not go on.
        assertEquals("short", ((EditText) activity.findViewById(R.id.edittext)).getText().toString());
        assertNull(AppSession.getInstance().getCurrentMediaName());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aValidPasswordIsKeptAndSetupGoesOnToConnecting() {
        submit("correct horse");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SetupConnectingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("correct horse", AppSession.getInstance().getCurrentMediaName());
    }

    @Test
    public void enterWithNoNetworkLeftKeepsTheScreenAndDoesNotGoOn() {
        // First-time setup, where Enter submits; e.g. after the app was restored, neither a
        // chosen network nor a router is known.
        AppSession.getInstance().setWifiSetupPending(true);
        SetupEnterPasswordActivity firstSetup = Robolectric.buildActivity(SetupEnterPasswordActivity.class).setup().get();
        AppSession.getInstance().setCurrentRouter(null);
        EditText field = firstSetup.findViewById(R.id.edittext);
        field.setText("correct horse");

        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(firstSetup.isFinishing());
        assertNull(shadowOf(firstSetup).getNextStartedActivity());
    }
}
