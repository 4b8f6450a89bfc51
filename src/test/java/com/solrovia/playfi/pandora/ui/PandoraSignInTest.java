/*
 * Drives the sign-in screen and its side paths against the loopback server. A password sign-in and
 * a new account activated with the shown code both lead to the three-station list. A password
 * reset mails the account, shows "Email sent" and returns to sign-in. An account emptied of
 * stations gets the empty screen, whose add icon opens Create Station. Each case pairs its own
 * loopback speaker address. Each case starts signed out because PandoraScreenTest releases the
 * session after the previous case.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.ui.account.CreateAccountFragment;
import com.solrovia.playfi.pandora.ui.account.PandoraPasswordResetFragment;
import com.solrovia.playfi.pandora.ui.account.PandoraSignInFragment;
import com.solrovia.playfi.pandora.ui.search.PandoraCreateStationFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Pandora's sign-in screen against the loopback XML-RPC stand-in (PandoraServer, stubs/data/pandora.json). */
@RunWith(RobolectricTestRunner.class)
public class PandoraSignInTest extends PandoraScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void signInThroughTheSignInScreenListsTheStations() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.6.6");
        open(PandoraActivity.class);
        // A fresh activity must open on sign-in; if the previous session were still held, this
        // check would fail.
        assertTrue(shown() instanceof PandoraSignInFragment);

        signIn(PandoraServer.username(), PandoraServer.password());

        StationsListFragment stations = showing(StationsListFragment.class);
        // The adapter fills only after the station request returns, so the wait holds until it has
        // items and then reads the row names with rows(null). QuickMix comes first in the default
        // order.
        assertEquals(Arrays.asList("QuickMix", "The Night Owls Radio", "Dusty Roads Radio"),
                SdkTestSupport.waitFor(() -> stations.getItemCount() > 0 ? rows(null) : null, 15000));
    }

    /** Create account: the code it shows, entered on the activation page, signs the app in at Continue. */
    @Test
    public void aNewAccountActivatedWithTheCodeListsItsStations() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.43.1");
        open(PandoraActivity.class);
        // On the sign-in screen, button2 is the control that opens account creation.
        activity.findViewById(R.id.button2).performClick();

        CreateAccountFragment create = showing(CreateAccountFragment.class);
        TextView code = create.getView().findViewById(R.id.uniqueIDTextView);
        // The code text stays empty until the server answers, so it is polled. The assert requires
        // the server's activate to accept that exact code before Continue can sign in with it.
        assertTrue(PandoraServer.activate(SdkTestSupport.waitFor(() -> code.length() > 0 ? code.getText().toString() : null, 15000)));
        create.getView().findViewById(R.id.continueButton).performClick();

        StationsListFragment stations = showing(StationsListFragment.class);
        assertEquals(Arrays.asList("QuickMix", "The Night Owls Radio", "Dusty Roads Radio"),
                SdkTestSupport.waitFor(() -> stations.getItemCount() > 0 ? rows(null) : null, 15000));
    }

    /** Forgot password: the reset screen mails the account, says so and goes back to sign-in. */
    @Test
    public void forgotPasswordMailsTheAccountAndReturnsToSignIn() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.43.2");
        open(PandoraActivity.class);
        activity.findViewById(R.id.forgot_password_textview).performClick();

        PandoraPasswordResetFragment reset = showing(PandoraPasswordResetFragment.class);
        ((EditText) reset.getView().findViewById(R.id.username_edittext)).setText(PandoraServer.username());
        // Submitting the reset form leads back to the sign-in screen, which the next line waits
        // for before the toast is read.
        reset.getView().findViewById(R.id.button1).performClick();

        showing(PandoraSignInFragment.class);
        assertEquals("Email sent", ShadowToast.getTextOfLatestToast());
        // The server keeps one entry per reset mail, so exactly one mail to this account is
        // expected.
        assertEquals(Collections.singletonList(PandoraServer.username()), PandoraServer.getPasswordMails());
    }

    /** An account without stations gets the empty screen, whose add button opens Create Station. */
    @Test
    public void anAccountWithoutStationsShowsTheAddStationScreen() throws Exception {
        PandoraServer.start();
        // The stations are removed before sign-in so that the first station request already
        // returns none.
        PandoraServer.removeStations();
        pairSpeaker("127.0.43.4");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());

        // Each showing call waits for that fragment to reach the top, so the add icon is clicked
        // only after the empty screen exists.
        showing(NoSavedStationsFragment.class).getView().findViewById(R.id.imgAddIcon).performClick();
        showing(PandoraCreateStationFragment.class);
    }
}
