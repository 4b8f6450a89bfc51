/*
 * Checks the playback notification StreamingService posts when started as a foreground service
 * while a zone plays, and that its action buttons control that zone. Button 1 toggles between
 * pause and play, shown by the speaker's byte count standing still while paused. Button 3 stops
 * the zone, clears its song and removes the notification. With nothing played, the service shows
 * no foreground notification.
 */
package com.solrovia.playfi.sdk.player;

import android.app.Notification;

import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String ADDRESS = "127.0.0.107";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    @Test
    public void streamingServiceShowsThePlaybackNotificationWhoseButtonsControlTheZone() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        player.playLocalMedia(new SongMetadata(PlayerTestSupport.wav(4000).getPath(), "Song", "Artist", "Album", null), ZONE);
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPlaying(ZONE), 15000));

        // Builds the service through Robolectric and runs onCreate, then onStartCommand with flags
        // 0 and start id 1, after the zone is already playing.
        StreamingService service = Robolectric.buildService(StreamingService.class).create().startCommand(0, 1).get();
        // Read from the service's shadow, which keeps the last notification passed to
        // startForeground.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("Song", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Four action buttons: index 1 is play/pause and index 3 is close.
        assertEquals(4, shown.actions.length);

        // play/pause pauses, then resumes
        shown.actions[1].actionIntent.send();
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPaused(ZONE), 15000));
        // The byte count taken while paused must not grow over the next 300 ms, which shows the
        // paused zone sends no audio.
        long whilePaused = speaker.audioBytes();
        Thread.sleep(300);
        assertEquals(whilePaused, speaker.audioBytes());
        // The second press uses the notification PlayerSingleton holds now, not the first one
        // shown.
        PlayerSingleton.getInstance().getNotification().actions[1].actionIntent.send();
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPlaying(ZONE), 15000));

        // close clears the zone's track and stops its audio
        PlayerSingleton.getInstance().getNotification().actions[3].actionIntent.send();
        assertTrue(SdkTestSupport.idleUntil(() -> !player.isPlaying(ZONE), 15000));
        // After close, the zone has no playable song and PlayerSingleton holds no notification.
        assertNull(player.getPlayableSong(ZONE));
        assertNull(PlayerSingleton.getInstance().getNotification());
        // The same 300 ms check as for pause: no audio arrives after close.
        long closed = speaker.audioBytes();
        Thread.sleep(300);
        assertEquals(closed, speaker.audioBytes());
    }

    @Test
    public void noNotificationWhileNothingWasPlayed() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);

        StreamingService service = Robolectric.buildService(StreamingService.class).create().startCommand(0, 1).get();

        // Starting the service before anything has played leaves no foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(PlayerManager.getInstance().isPlaying(ZONE));
    }
}
