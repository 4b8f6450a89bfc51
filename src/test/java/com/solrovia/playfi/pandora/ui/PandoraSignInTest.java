package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.account.PandoraSignInFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Pandora's sign-in screen against the loopback XML-RPC stand-in (PandoraServer, stubs/data/pandora.json). */
@RunWith(RobolectricTestRunner.class)
public class PandoraSignInTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void signInThroughTheSignInScreenListsTheStations() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.6.6");
        open(PandoraActivity.class);
        assertTrue(shown() instanceof PandoraSignInFragment);

        signIn(PandoraServer.username(), PandoraServer.password());

        assertTrue(shown() instanceof StationsListFragment);
        assertEquals(Arrays.asList("QuickMix", "The Night Owls Radio", "Dusty Roads Radio"), rows(null));
    }
}
