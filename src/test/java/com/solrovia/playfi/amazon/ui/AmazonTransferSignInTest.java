/*
 * Plays a playlist track, presses the sling icon on the album art and confirms the dialog that
 * appears. It then follows the activity intent this records by building SlingActivity from it.
 * Robolectric only records started activities, so the test launches the recorded intent itself and
 * then looks up the login fragment by its tag.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.slinging.ui.SlingDialogLoginFragment;
import com.solrovia.playfi.stubs.shadows.ShadowPlayFiAmazonSDKJNI;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Amazon Music playing in the zone is handed to the speaker, which first has to sign in to the service. */
@RunWith(RobolectricTestRunner.class)
public class AmazonTransferSignInTest extends MusicServiceScreenTest {

    @Test
    public void transferringAmazonPlaybackShowsTheSpeakersSignInCheck() throws Exception {
        pairSpeaker("127.0.30.6");
        ShadowPlayFiAmazonSDKJNI.setSubscribed(true);
        open(AmazonActivity.class);
        rows("Playlists");
        rows("Morning Jazz");
        rows("Coffee and Keys");

        shown().getView().findViewById(R.id.album_art_sling_icon_holder).performClick();
        AlertDialog confirm = SdkTestSupport.waitFor(() -> {
            idle();
            // getShownDialogs lists every dialog shown so far. isShowing filters out those already
            // dismissed, and the first showing AlertDialog is taken as the confirmation.
            for (android.app.Dialog shownDialog : ShadowDialog.getShownDialogs()) {
                if (shownDialog instanceof AlertDialog && shownDialog.isShowing()) {
                    return (AlertDialog) shownDialog;
                }
            }
            return null;
        }, 15000);
        // Confirming is what sends the transfer; without this click no activity start is recorded.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity returns the intent the app asked to start; nothing runs
        // SlingActivity until the test builds it below.
        Intent sling = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlingActivity.class.getName(), sling.getComponent().getClassName());
        FragmentActivity transfer = Robolectric.buildActivity(SlingActivity.class, sling).setup().get();
        idle();

        // The login fragment is found by its tag, so the check fails if the fragment is added
        // under any other tag.
        assertTrue(transfer.getSupportFragmentManager().findFragmentByTag("SlingDialogLoginFragment") instanceof SlingDialogLoginFragment);
    }
}
