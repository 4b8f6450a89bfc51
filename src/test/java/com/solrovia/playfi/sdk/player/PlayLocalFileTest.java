/*
 * Plays a generated silent WAV on zone 0 through PlayerManager and checks that the paired loopback
 * speaker receives exactly the file's audio bytes, after which the zone stops playing by itself. A
 * second test checks that a song without a path, and no metadata at all, are refused with their
 * own errors before anything reaches the speaker. Each test pairs its own speaker, and tearDown
 * releases the players before the speaker is stopped.
 */
package com.solrovia.playfi.sdk.player;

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
public class PlayLocalFileTest {

    private static final String ADDRESS = "127.0.0.101";
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    @Test
    public void localFileIsStreamedToThePairedSpeaker() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZoneId.ZONE_0, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        // At 176400 bytes per second, 800 ms gives 141120 audio bytes, already a multiple of 4, so
        // the speaker should count 141120.
        File track = PlayerTestSupport.wav(800);

        FileCheckError result = player.playLocalMedia(
                new SongMetadata(track.getPath(), "Song", "Artist", "Album", null), ZoneId.ZONE_0);

        assertEquals(FileCheckError.NO_ERROR, result);
        assertTrue(SdkTestSupport.idleUntil(() -> player.isPlaying(ZoneId.ZONE_0), 15000));
        assertEquals(MediaSourceType.LOCAL_MEDIA, player.getSourceKind(ZoneId.ZONE_0));
        long expected = PlayerTestSupport.audioBytes(track);
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() >= expected, 15000));
        // Equality, not just the wait's lower bound: the speaker's count may not go past the
        // file's audio bytes.
        assertEquals(expected, speaker.audioBytes());
        // Once the whole track is sent, the zone has to leave the playing state without any
        // further call.
        assertTrue(SdkTestSupport.idleUntil(() -> !player.isPlaying(ZoneId.ZONE_0), 15000));
    }

    @Test
    public void missingFileIsRefusedBeforeAnyAudio() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZoneId.ZONE_0, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();

        assertEquals(FileCheckError.INVALID_URL, player.playLocalMedia(
                new SongMetadata(null, "Song", "Artist", "Album", null), ZoneId.ZONE_0));
        assertEquals(FileCheckError.INVALID_METADATA, player.playLocalMedia(null, ZoneId.ZONE_0));
        // Gives any stray stream time to reach the speaker before the zero-byte check.
        Thread.sleep(300);
        assertEquals(0, speaker.audioBytes());
        assertFalse(player.isPlaying(ZoneId.ZONE_0));
    }
}
