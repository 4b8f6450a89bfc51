/*
 * Checks when RatingUtility shows its rating prompt, based on two open counters that are raised
 * through incrementCounter under the keys below. Each test builds a plain Activity, adds opens
 * with open, calls showRatingPrompt and inspects ShadowAlertDialog's latest dialog. If the same
 * dialog object is still the latest after another call, no new prompt appeared. Answers are given
 * by clicking buttons found by id inside the dialog, and started activities are read from the
 * activity's shadow.
 */
package com.solrovia.playfi.ratings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.philips.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * open passes these keys to incrementCounter, so they must be the names under which the
     * prompt's counters are kept.
     */
    private static final String OPENED_SINCE_INSTALL = "com.solrovia.playfi.app_opened_since_installation_key";
    private static final String OPENED_SINCE_UPDATE = "com.solrovia.playfi.app_opened_since_caprica_update_key";

    /**
     * Makes one incrementCounter call per open. Nothing here clears the counters between calls
     * within a test.
     */
    private static void open(int sinceInstall, int sinceUpdate) {
        for (int i = 0; i < sinceInstall; i++) {
            RatingUtility.incrementCounter(OPENED_SINCE_INSTALL);
        }
        for (int i = 0; i < sinceUpdate; i++) {
            RatingUtility.incrementCounter(OPENED_SINCE_UPDATE);
        }
    }

    @Test
    public void promptAfterTenOpensAndYesOpensTheStoreListingOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ten opens since install with three since the update shows the prompt.
        // noPromptBeforeTenOpens keeps the three and drops install opens to nine.
        open(10, 3);

        RatingUtility.showRatingPrompt(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes_button).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity returns the intent the yes button started. Its market: URI
        // carries the activity's package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        open(10, 3);
        RatingUtility.showRatingPrompt(activity);
        // After more opens and a second call, the first dialog is still the latest, so answering
        // yes stops any further prompt.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noPromptBeforeTenOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(9, 3);

        RatingUtility.showRatingPrompt(activity);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noPromptAfterThreeAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs three rounds of opens, prompt and cancel. The fourth round below uses the same
        // calls and must not produce a new dialog.
        for (int answer = 0; answer < 3; answer++) {
            open(10, 3);
            RatingUtility.showRatingPrompt(activity);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_button).performClick();
        }
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();

        open(10, 3);
        RatingUtility.showRatingPrompt(activity);

        assertSame(third, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noThenCopyEmailSendsTheFeedbackToSupport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        open(10, 3);

        RatingUtility.showRatingPrompt(activity);
        // The no button leads to a second dialog, now the latest one, and its copy-email button
        // starts the send intent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.copy_email_button).performClick();

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The support address travels as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{"support@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
