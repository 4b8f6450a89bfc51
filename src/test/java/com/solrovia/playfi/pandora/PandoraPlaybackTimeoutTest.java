/*
 * Checks Pandora's inactivity prompt. Any timer thread left by an earlier test is stopped and
 * joined, then a station plays. The device clock is moved past eight hours and the live timer
 * threads are interrupted so the next pass runs at once. The test waits for that pass to start the
 * timeout dialog activity, builds it from the captured Intent, confirms it, and checks that the
 * zone has no source left. Timer threads are found by their nested class name through reflection.
 */
package com.solrovia.playfi.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.MusicServiceScreenTest;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.services.PandoraServer;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Pandora's inactivity timer: a station plays with no interaction for the code's eight hours; the
 * timer's next pass opens "are you still there", whose answer stops the zone.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraPlaybackTimeoutTest extends MusicServiceScreenTest {

    @AfterClass
    public static void stopServer() {
        PandoraServer.stop();
    }

    @Test
    public void aStationLeftPlayingEightHoursAsksAreYouStillThere() throws Exception {
        // a timer thread left by an earlier test holds that test's Application: it ends first
        InteractionTimer.stopTimer();
        for (Thread thread : timerThreads()) {
            thread.interrupt();
            thread.join(5000);
        }
        PandoraServer.start();
        // Pairs a speaker at this test's own address.
        pairSpeaker("127.0.27.3");
        open(PandoraActivity.class);
        signIn(PandoraServer.username(), PandoraServer.password());
        // Taps the station, which starts it playing.
        rows("The Night Owls Radio");
        PlayerManager player = PlayerManager.getInstance();
        // The zone must be on Pandora before time moves, so the later NO_MUSIC_SOURCE comes from
        // the prompt.
        assertEquals(MediaSourceType.PANDORA_MEDIA, player.getSourceKind(AppSession.getInstance().getCurrentZone()));

        // eight hours and a minute on the device clock; the timer's 30-second sleep is cut short
        ShadowSystemClock.advanceBy(Duration.ofHours(8).plusMinutes(1));
        // Interrupted but not joined: the thread has to live on to run its check.
        for (Thread thread : timerThreads()) {
            thread.interrupt();
        }
        // Started activities are read from the activity's shadow until one targets the timeout
        // dialog class, for up to 10000 ms.
        Intent prompt = SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(
                    PandoraPlaybackTimeoutDialogActivity.class.getName()) ? next : null;
        }, 10000);

        // Robolectric does not start the Intent itself, so the dialog activity is built from it.
        PandoraPlaybackTimeoutDialogActivity timeout =
                Robolectric.buildActivity(PandoraPlaybackTimeoutDialogActivity.class, prompt).setup().get();
        // The activity's prompt is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Are_You_Still_There),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive answer stops playback; idle runs its queued work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The dialog activity closes itself after the answer.
        assertTrue(timeout.isFinishing());
        assertEquals(MediaSourceType.NO_MUSIC_SOURCE, player.getSourceKind(AppSession.getInstance().getCurrentZone()));
    }

    private static List<Thread> timerThreads() throws Exception {
        // Class.forName throws if no nested class by this name exists.
        Class<?> timer = Class.forName("com.solrovia.playfi.pandora.InteractionTimer$InteractionTimerThread");
        List<Thread> threads = new ArrayList<>();
        // The keys of getAllStackTraces are every live thread, filtered here to the timer's thread
        // class.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (timer.isInstance(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
