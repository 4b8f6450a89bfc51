/*
 * Exercises transport control of a playing local track: pause, resume, seek and stop through
 * PlayerManager, and unpairing through PlayFiController. Audio flow is judged by the speaker's
 * byte count, read through settledBytes so that a write already in flight when playback halts does
 * not spoil the comparison. The last test checks that pausing a zone with nothing playing is
 * refused.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static final String ADDRESS = "127.0.0.103";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    @Test
    public void pauseResumeSeekAndStop() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        // 4000 ms gives 705600 audio bytes; the stop check below needs playback to end before all
        // of them arrive.
        File track = PlayerTestSupport.wav(4000);
        player.playLocalMedia(new SongMetadata(track.getPath(), "Song", "Artist", "Album", null), ZONE);
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPlaying(ZONE), 15000));

        // pause: the zone is paused and the speaker gets no more audio
        assertTrue(player.pauseIfPlaying(ZONE));
        assertTrue(player.isPaused(ZONE));
        // The settled count must equal an immediate second reading, showing that no audio arrives
        // once the pause has taken hold.
        long whilePaused = settledBytes();
        assertEquals(whilePaused, speaker.audioBytes());

        // resume: audio flows again
        player.resume(ZONE);
        // Resume is checked at once, without a wait.
        assertTrue(player.isPlaying(ZONE));
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() > whilePaused, 15000));

        // seek: playback goes on from 3 s
        player.seekToSeconds(3, ZONE);
        // The position is in milliseconds: 3 s is asked for, so at least 3000 is expected.
        assertTrue(SdkTestSupport.idleUntil(() -> player.getPosition(ZONE) >= 3000, 15000));
        assertEquals(4, player.getState(ZONE));

        // stop: nothing plays, no audio, the source is cleared and kept as previous
        player.stop(ZONE);
        assertFalse(player.isPlaying(ZONE));
        // stop clears the zone's current source and keeps LOCAL_MEDIA as the previous one.
        assertEquals(MediaSourceType.NO_MUSIC_SOURCE, player.getSourceKind(ZONE));
        assertEquals(MediaSourceType.LOCAL_MEDIA, player.getPreviousSource(ZONE));
        long stopped = settledBytes();
        assertEquals(stopped, speaker.audioBytes());
        // Fewer than the full 705600 bytes arrived, so the stop cut the track short.
        assertTrue(stopped < PlayerTestSupport.audioBytes(track));
    }

    @Test
    public void unpairingTheZoneStopsItsStream() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        player.playLocalMedia(new SongMetadata(PlayerTestSupport.wav(4000).getPath(), "Song", "Artist", "Album", null), ZONE);
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPlaying(ZONE), 15000));

        // Unpairing goes through the controller, not PlayerManager; that call alone must end the
        // zone's playback.
        PlayFiController.getInstance().unpair(ZONE);

        assertTrue(SdkTestSupport.idleUntil(() -> !player.isPlaying(ZONE), 15000));
        long stopped = settledBytes();
        assertEquals(stopped, speaker.audioBytes());
    }

    /** The speaker's audio byte count once two readings 400 ms apart agree (a write in flight may land late). */
    private long settledBytes() throws InterruptedException {
        // After 15 s the loop gives up and returns the last reading, even if the count is still
        // moving.
        long end = System.currentTimeMillis() + 15000;
        long bytes;
        // Example: readings 1000 and then 1200 differ, so it loops; 1200 and then 1200 agree, and
        // 1200 is returned.
        do {
            bytes = speaker.audioBytes();
            Thread.sleep(400);
        } while (bytes != speaker.audioBytes() && System.currentTimeMillis() < end);
        return bytes;
    }

    @Test
    public void pauseOfAZoneThatDoesNotPlayIsRefused() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();

        // Nothing was started in this test, so both answers must be false.
        assertFalse(player.pauseIfPlaying(ZONE));
        assertFalse(player.isPaused(ZONE));
    }
}
