/*
 * Drives a PlayQueue owned by the QueuePlayer test service through next and previous, first by
 * direct calls on the queue and then by firing the pending intents of the player's notification. A
 * last test checks that stepping past the only track ends the queue. Every track change is checked
 * through playing(), which polls until the zone plays the named song instead of reading the state
 * once.
 */
package com.solrovia.playfi.sdk.player;

import android.app.Notification;

import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueueNextPreviousTest {

    private static final String ADDRESS = "127.0.0.105";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    /**
     * Polls for up to 5 s until both hold at once: the zone plays, and its current song carries
     * the given name, so a zone still playing the previous track does not count.
     */
    private static boolean playing(String song) throws InterruptedException {
        PlayerManager player = PlayerManager.getInstance();
        return SdkTestSupport.idleUntil(() -> player.isPlaying(ZONE)
                && song.equals(player.getPlayableSong(ZONE).getSongName()), 5000);
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        QueuePlayer service = new QueuePlayer();
        SongMetadata a = new SongMetadata(PlayerTestSupport.wav(3000).getPath(), "A", "Artist", "Album", null);
        SongMetadata b = new SongMetadata(PlayerTestSupport.wav(3000).getPath(), "B", "Artist", "Album", null);
        SongMetadata c = new SongMetadata(PlayerTestSupport.wav(3000).getPath(), "C", "Artist", "Album", null);

        // Index 0 starts the queue on A.
        assertEquals(PlaybackError.NO_ERROR, service.queue.startTracks(Arrays.asList(a, b, c), 0, true, ZONE));
        assertTrue(playing("A"));
        assertEquals(PlaybackError.NO_ERROR, service.queue.goToNextTrack(true, ZONE));
        assertTrue(playing("B"));
        assertEquals(PlaybackError.NO_ERROR, service.queue.goToPreviousTrack(ZONE));
        assertTrue(playing("A"));
    }

    @Test
    public void notificationButtonsAskTheZonesServiceForTheNextAndPreviousTrack() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        QueuePlayer service = new QueuePlayer();
        // The only call that hands the test's service to the player before the notification
        // buttons are pressed; the numeric argument is passed as it stands.
        player.dispatchZoneCommand(ZONE, 3917404, service);
        SongMetadata a = new SongMetadata(PlayerTestSupport.wav(3000).getPath(), "A", "Artist", "Album", null);
        SongMetadata b = new SongMetadata(PlayerTestSupport.wav(3000).getPath(), "B", "Artist", "Album", null);
        service.queue.startTracks(Arrays.asList(a, b), 0, true, ZONE);
        assertTrue(playing("A"));

        Notification notification = PlayerSingleton.getInstance().getNotification();
        // The test expects the action at index 2 to move on to the next track, and below, the one
        // at index 0 to go back.
        notification.actions[2].actionIntent.send();
        assertTrue(playing("B"));
        // The notification is fetched anew after the track change instead of reusing the earlier
        // object.
        PlayerSingleton.getInstance().getNotification().actions[0].actionIntent.send();
        assertTrue(playing("A"));
    }

    @Test
    public void endOfTheLastTrackEndsThePlayQueue() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        QueuePlayer service = new QueuePlayer();
        SongMetadata a = new SongMetadata(PlayerTestSupport.wav(300).getPath(), "A", "Artist", "Album", null);

        service.queue.startTracks(Arrays.asList(a), 0, true, ZONE);

        // With a single track queued at index 0 nothing follows it, so the next step reports
        // END_OF_PLAY_QUEUE instead of playing.
        assertEquals(PlaybackError.END_OF_PLAY_QUEUE, service.queue.goToNextTrack(false, ZONE));
    }
}
