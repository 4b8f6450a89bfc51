/*
 * Robolectric tests of SetupOtherNetworkActivity that fill in the form through enter and then
 * check either a prompt dialog or the next started screen and what AppSession kept. enter types
 * the name, selects a spinner position and idles, then types the password, clicks button1 and
 * idles again. The first idle lets the selection's callbacks run before the password field is
 * used, and the second lets the click's work finish before assertions read its effects. All three
 * tests use position 3, which the valid-details test shows is stored as "WPA2".
 */
package com.solrovia.playfi.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up flow, hidden network (SetupOtherNetworkActivity): a network name is required, a secured
 * network needs a password, and valid details are kept (security type, name, password) before
 * the connection attempt starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupOtherNetworkActivityTest {

    /**
     * Rebuilt before each test, so dialogs and started intents from one test do not carry over.
     */
    private SetupOtherNetworkActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SetupOtherNetworkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(String name, int securityPosition, String password) {
        ((EditText) activity.findViewById(R.id.edittext1)).setText(name);
        ((Spinner) activity.findViewById(R.id.otherSecuritySpinner)).setSelection(securityPosition);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edittext2)).setText(password);
        ((Button) activity.findViewById(R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the most recent dialog is showing and that its whole decor view contains the given
     * string.
     */
    private void assertDialogShows(int stringId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppScreens.shows(dialog.getWindow().getDecorView(), activity.getString(stringId)));
    }

    @Test
    public void aNetworkNameIsRequired() {
        // A password is supplied, so the missing name is the only reason to refuse.
        enter("", 3, "correct horse");

        assertDialogShows(R.string.Please_Enter_A_Network_Name);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSecuredNetworkNeedsAPassword() {
        enter("Hidden", 3, "");

        assertDialogShows(R.string.Please_Enter_A_Password);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void validDetailsAreKeptAndTheConnectionAttemptStarts() {
        enter("Hidden", 3, "correct horse");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // Valid details lead to SetupUnableToConnectActivity, which the class comment treats as
        // the start of the connection attempt.
        assertEquals(SetupUnableToConnectActivity.class.getName(), next.getComponent().getClassName());
        AppSession session = AppSession.getInstance();
        // The pending pair holds the security type at index 0 and the network name at index 1.
        assertEquals("WPA2", session.getPendingPair().get(0));
        assertEquals("Hidden", session.getPendingPair().get(1));
        // The typed password is read back through getCurrentMediaName.
        assertEquals("correct horse", session.getCurrentMediaName());
    }
}
