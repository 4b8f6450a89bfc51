/*
 * Without setSubscribed(true), opening the first menu row brings up an AmazonErrorDialogFragment.
 * The test fetches that fragment by tag and checks the dialog's message and its positive button
 * text.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solrovia.playfi.MusicServiceScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in account has no subscription: browsing below the main menu shows the service's message. */
@RunWith(RobolectricTestRunner.class)
public class AmazonUnpaidTest extends MusicServiceScreenTest {

    @Test
    public void anAccountWithoutSubscriptionIsToldSoWhenItBrowses() throws Exception {
        pairSpeaker("127.0.6.3");
        // No subscription flag is set here, unlike the other scenarios in this package, so the
        // account counts as unsubscribed.
        open(AmazonActivity.class);

        rows("Playlists");

        // Looked up by the tag ending in 403. A different tag, or a dialog not yet added, gives
        // null and makes the next line throw.
        AmazonErrorDialogFragment fragment = (AmazonErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playBackReportingErrorDialog403");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // Only a substring of the message is matched, so the surrounding wording may change
        // without failing the test.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("subscription is required"));
        assertEquals("Learn More", ((Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getText().toString());
    }
}
