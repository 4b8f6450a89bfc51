/*
 * Builds the instructions activity and fires the first clickable span in the TV text view
 * directly. It then builds the prompt activity from the intent that click queued and checks the
 * prompt's title and the page its Next button opens.
 */
package com.solrovia.playfi.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.setup.SetupPromptActivity;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Set-up instructions (Settings › Set up device): the first page's TV link opens the TV app
 * prompt, whose Next opens the music app settings help page.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupPromptTest {

    /**
     * The SDK is started inside the test, and stopping it here still runs when an assertion fails.
     */
    @After
    public void tearDown() {
        SdkTestSupport.stopSdk();
    }

    @Test
    public void theTvLinkOpensTheTvAppPromptAndItsHelpPage() {
        SdkTestSupport.startSdk();
        SetupInstructionsActivity instructions = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
        // Idling lets posted work finish, so the link text and its spans are in place before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView link = instructions.findViewById(R.id.philips_tv);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        // The span's click only queues an intent, so the prompt is built from that intent so that
        // its extras reach the activity.
        Intent prompt = shadowOf(instructions).getNextStartedActivity();
        assertEquals(SetupPromptActivity.class.getName(), prompt.getComponent().getClassName());
        SetupPromptActivity activity = Robolectric.buildActivity(SetupPromptActivity.class, prompt).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected title is the two strings joined by one space.
        assertEquals(activity.getString(R.string.Philips_Tv) + " " + activity.getString(R.string.Application),
                activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.next_button).performClick();
        // Next starts an intent whose data string is the help page address.
        assertEquals("https://support.example/help/music_app_settings.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
