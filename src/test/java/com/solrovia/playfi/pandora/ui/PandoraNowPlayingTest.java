/*
 * Checks that a thumbs-up and a bookmark made on the now-playing screen reach the server. The test
 * starts the server with a subscriber account, pairs a speaker, signs in and opens a station. It
 * then presses the thumbs-up control and the bookmark menu item. Finally it waits until the server
 * has recorded the feedback "t-1:up" and the bookmark "t-1". The server is stopped once, after
 * every case of the class has run.
 */
package com.solrovia.playfi.pandora.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.PlaybackControl;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A subscriber's station track is rated with the thumbs up and bookmarked from the now-playing screen. */
@RunWith(RobolectricTestRunner.class)
public class PandoraNowPlayingTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void aThumbsUpAndTheBookmarkItemReachPandora() throws Exception {
        PandoraServer.start();
        // The subscriber account is set before sign-in because a free account hears an
        // advertisement first (see PandoraSkipLimitTest), so the thumbs-up would land on the
        // advertisement instead of track t-1.
        PandoraServer.setSubscriber(true);
        pairSpeaker("127.0.36.1");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());
        rows("The Night Owls Radio");
        assertTrue(shown() instanceof NowPlayingFragment);

        // The control is polled, with the looper idled on each try, until it is enabled, because a
        // click on a disabled view is ignored; waitFor hands back the first non-null value, which
        // here is the view.
        View thumbsUp = SdkTestSupport.waitFor(() -> {
            idle();
            View control = ((NowPlayingFragment) shown()).getControlView(PlaybackControl.THUMBS_UP);
            return control.isEnabled() ? control : null;
        }, 15000);
        thumbsUp.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);

        // Feedback entries read "track:rating". Each list is polled until it is non-empty because
        // the click only starts the request and the server records it later.
        assertEquals(Arrays.asList("t-1:up"), SdkTestSupport.waitFor(() -> PandoraServer.getFeedback().isEmpty() ? null : PandoraServer.getFeedback(), 15000));
        assertEquals(Arrays.asList("t-1"), SdkTestSupport.waitFor(() -> PandoraServer.getBookmarks().isEmpty() ? null : PandoraServer.getBookmarks(), 15000));
    }
}
