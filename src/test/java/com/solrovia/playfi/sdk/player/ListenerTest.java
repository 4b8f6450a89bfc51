/*
 * Checks that PlayerManager's listeners hear local-file playback. The status listener gets
 * PLAY_STARTED, with the song as its payload, and later END_OF_TRACK. The track listener gets
 * repeated position and duration reports, and the source listener sees the source change to
 * LOCAL_MEDIA. A second test checks that a status listener bound to another zone hears nothing.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

    private static final String ADDRESS = "127.0.0.108";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    @Test
    public void metadataAndProgressReachTheRegisteredListeners() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        // Each list is synchronized because the listeners may fill it off the test thread while
        // the test polls.
        List<PlayerEvent> events = Collections.synchronizedList(new ArrayList<PlayerEvent>());
        List<Object> payloads = Collections.synchronizedList(new ArrayList<>());
        List<long[]> positions = Collections.synchronizedList(new ArrayList<long[]>());
        List<MediaSourceType[]> sourceChanges = Collections.synchronizedList(new ArrayList<MediaSourceType[]>());
        player.addStatusListener((zone, source, event) -> {
            events.add(event);
            payloads.add(event.getPayload());
        }, ZONE);
        // Each progress report is stored as a {position, duration} pair.
        player.addTrackListener((zone, source, position, duration) -> positions.add(new long[]{position, duration}), ZONE);
        // This listener is not tied to a zone and records each change as a {previous, current}
        // pair.
        player.addListener((zone, previous, current) -> sourceChanges.add(new MediaSourceType[]{previous, current}));
        // The song refers to the WAV file PlayerTestSupport.wav writes for the argument 1500.
        SongMetadata song = new SongMetadata(PlayerTestSupport.wav(1500).getPath(), "Song", "Artist", "Album", null);

        player.playLocalMedia(song, ZONE);

        // Waiting for END_OF_TRACK means every report for the track has arrived before the lists
        // are read.
        assertTrue(SdkTestSupport.idleUntil(() -> events.contains(PlayerEvent.END_OF_TRACK), 15000));
        assertEquals(PlayerEvent.PLAY_STARTED, events.get(0));
        assertEquals(song, payloads.get(0));
        // More than two progress reports show the position was sent repeatedly during playback.
        assertTrue(positions.size() > 2);
        long[] last = positions.get(positions.size() - 1);
        assertTrue(last[0] >= 1000);
        // The final report has a duration of exactly 1000 and a position at or past it.
        assertEquals(1000, last[1]);
        // Only the new source of the first change is checked.
        assertEquals(MediaSourceType.LOCAL_MEDIA, sourceChanges.get(0)[1]);
    }

    @Test
    public void listenerOfAnotherZoneHearsNothing() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        List<PlayerEvent> otherZone = Collections.synchronizedList(new ArrayList<PlayerEvent>());
        // Registered for ZONE_1, while playback happens on ZONE_0.
        player.addStatusListener((zone, source, event) -> otherZone.add(event), ZoneId.ZONE_1);

        player.playLocalMedia(new SongMetadata(PlayerTestSupport.wav(300).getPath(), "Song", "Artist", "Album", null), ZONE);

        // The condition holds only once ZONE_0 has stopped and the speaker has received audio, so
        // playback is over before the empty list is checked.
        assertTrue(SdkTestSupport.idleUntil(() -> !player.isPlaying(ZONE) && speaker.audioBytes() > 0, 15000));
        assertTrue(otherZone.isEmpty());
    }
}
