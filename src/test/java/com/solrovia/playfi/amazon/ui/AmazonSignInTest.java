/*
 * A cancelled sign-in leaves RenewSubscriptionFragment showing. Pressing its button then opens the
 * browse fragment, whose top-level rows are checked in order.
 */
package com.solrovia.playfi.amazon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.StandInAccount;
import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.amazon.ui.login.RenewSubscriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Amazon Music's sign-in with the Login with Amazon stand-in (account in stubs/data/amazon.json). */
@RunWith(RobolectricTestRunner.class)
public class AmazonSignInTest extends MusicServiceScreenTest {

    @Test
    public void aCancelledSignInShowsTheLaunchScreenWhoseSignInOpensTheMainMenu() throws Exception {
        pairSpeaker("127.0.6.1");
        // Set before open so that the first sign-in attempt gets the cancel outcome.
        StandInAccount.setNextOutcome(StandInAccount.CANCEL);
        open(AmazonActivity.class);
        assertTrue(shown() instanceof RenewSubscriptionFragment);

        activity.findViewById(R.id.renew_subscription_button).performClick();
        idle();

        assertTrue(shown() instanceof AmazonBrowseFragment);
        // With null, rows returns the visible labels, and assertEquals on lists needs the same
        // four labels in the same order.
        assertEquals(Arrays.asList("Playlists", "Stations", "Albums", "Settings"), rows(null));
    }
}
