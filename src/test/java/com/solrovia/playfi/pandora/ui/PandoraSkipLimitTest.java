/*
 * Checks that Next cannot skip the advertisement a free account hears first. The test signs in,
 * opens a station and confirms that the first item is the advertisement. It then presses Next on
 * the now-playing screen and expects the skip-limit error dialog.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's free account hears an advertisement first; Next on the now-playing screen cannot skip it. */
@RunWith(RobolectricTestRunner.class)
public class PandoraSkipLimitTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void nextDuringTheAdvertisementShowsTheSkipLimit() throws Exception {
        PandoraServer.start();
        pairSpeaker("127.0.6.8");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());
        rows("The Night Owls Radio");
        // With no setSubscriber(true) call, the first item is the advertisement, so the play
        // state's getArtUrl value is its title.
        assertEquals("A word from our sponsor", PlaybackManager.getInstance().getPlayState().getArtUrl());

        ((NowPlayingFragment) shown()).getControlView(PlaybackControl.NEXT_TRACK).performClick();
        // Idling the looper lets the refused skip post its error dialog before the fragment
        // manager is searched.
        idle();

        // Error dialogs are tagged "DialogFragmentError" followed by the error's name, here
        // SKIP_LIMIT_REACHED.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentErrorSKIP_LIMIT_REACHED"));
    }
}
