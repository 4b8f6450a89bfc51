/*
 * Checks the iHeartRadio sign-in path: the activity first opens on the login fragment, and the
 * base class's signIn leads to the main menu, whose row labels are compared.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.iheartradio.ui.login.IHeartRadioLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** iHeartRadio's sign-in screen against the native library's stand-in (stubs/data/iheartradio.json). */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioSignInTest extends MusicServiceScreenTest {

    @Test
    public void signInThroughTheLoginScreenOpensTheMainMenu() throws Exception {
        pairSpeaker("127.0.6.4");
        open(IHeartRadioActivity.class);
        assertTrue(shown() instanceof IHeartRadioLoginFragment);

        signIn("listener@example.com", "standin-password");

        assertTrue(shown() instanceof IHeartRadioMainMenuFragment);
        // rows(null) yields the labels shown, and assertEquals on a list also fixes their order.
        assertEquals(Arrays.asList("For you", "My stations", "Live radio", "Create stations", "Podcasts", "Settings"), rows(null));
    }
}
