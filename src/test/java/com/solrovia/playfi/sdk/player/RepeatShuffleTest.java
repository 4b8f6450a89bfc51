/*
 * Checks repeat and shuffle. REPEAT_ONE, set on PlayerManager for local media, replays a single
 * track, while REPEAT_ALL, set on a PlayQueue, wraps from the last track to the first. Shuffle
 * over five tracks plays each one once before the queue ends. The local-media repeat setting lives
 * on the PlayerManager instance every test shares, so tearDown turns it off again before releasing
 * the players.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepeatShuffleTest {

    private static final String ADDRESS = "127.0.0.106";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().setSourceSettings(MediaSourceType.LOCAL_MEDIA, RepeatMode.REPEAT_OFF);
        PlayerManager.getInstance().releaseAll();
        speaker.stop();
    }

    @Test
    public void repeatOnePlaysTheTrackAgain() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        // Synchronized because the status listener may add events from another thread while the
        // wait below counts them.
        List<PlayerEvent> events = Collections.synchronizedList(new ArrayList<PlayerEvent>());
        player.addStatusListener((zone, source, event) -> events.add(event), ZONE);
        player.setSourceSettings(MediaSourceType.LOCAL_MEDIA, RepeatMode.REPEAT_ONE);
        // 400 ms gives 70560 audio bytes, so two full plays need at least 141120 on the speaker.
        File track = PlayerTestSupport.wav(400);

        player.playLocalMedia(new SongMetadata(track.getPath(), "Song", "Artist", "Album", null), ZONE);

        assertTrue(player.isRepeatEnabled(ZONE));
        // Two END_OF_TRACK events after one playLocalMedia call show that the track ran a second
        // time.
        assertTrue(SdkTestSupport.idleUntil(
                () -> Collections.frequency(events, PlayerEvent.END_OF_TRACK) >= 2, 15000));
        assertTrue(speaker.audioBytes() >= 2 * PlayerTestSupport.audioBytes(track));
        // With repeat on, the end of the queue must never be reported.
        assertTrue(events.indexOf(PlayerEvent.END_OF_PLAY_QUEUE) < 0);
    }

    @Test
    public void repeatAllGoesBackToTheFirstTrack() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        QueuePlayer service = new QueuePlayer();
        service.queue.setRepeatMode(RepeatMode.REPEAT_ALL);
        // Long enough that each still plays when a busy machine gets round to looking.
        SongMetadata a = new SongMetadata(PlayerTestSupport.wav(10000).getPath(), "A", "Artist", "Album", null);
        SongMetadata b = new SongMetadata(PlayerTestSupport.wav(10000).getPath(), "B", "Artist", "Album", null);
        // Start index 1 begins on B, the last of the two tracks, so the next step has to wrap
        // around.
        service.queue.startTracks(Arrays.asList(a, b), 1, true, ZONE);
        // The last track plays before the user skips on.
        assertTrue(SdkTestSupport.idleUntil(() -> plays("B"), 15000));

        // Under REPEAT_ALL the step past the last track answers NO_ERROR instead of
        // END_OF_PLAY_QUEUE.
        assertEquals(PlaybackError.NO_ERROR, service.queue.goToNextTrack(true, ZONE));

        assertTrue(SdkTestSupport.idleUntil(() -> plays("A"), 15000));
    }

    /**
     * Returns false instead of throwing while the zone has no playable song.
     */
    private static boolean plays(String name) {
        SongMetadata song = PlayerManager.getInstance().getPlayableSong(ZONE);
        return PlayerManager.getInstance().isPlaying(ZONE) && song != null && name.equals(song.getSongName());
    }

    @Test
    public void shufflePlaysEveryTrackOnce() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        QueuePlayer service = new QueuePlayer();
        List<SongMetadata> tracks = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            tracks.add(new SongMetadata(PlayerTestSupport.wav(2000).getPath(), name, "Artist", "Album", null));
        }
        service.queue.startTracks(tracks, 0, true, ZONE);
        // Shuffle is switched on only after the queue has started on A, so A is always the first
        // name in the set.
        service.queue.setShuffle(true);

        Set<String> played = new HashSet<>();
        // Read at once after startTracks, with no wait.
        played.add(PlayerManager.getInstance().getPlayableSong(ZONE).getSongName());
        // Four next steps follow the first track; a set of five names at the end proves that no
        // track came twice among the five.
        for (int i = 1; i < tracks.size(); i++) {
            assertEquals(PlaybackError.NO_ERROR, service.queue.goToNextTrack(true, ZONE));
            played.add(PlayerManager.getInstance().getPlayableSong(ZONE).getSongName());
        }

        assertTrue(service.queue.isShuffle());
        assertEquals(5, played.size());
        // Once all five have played, the next step with false ends the queue even with shuffle on.
        assertEquals(PlaybackError.END_OF_PLAY_QUEUE, service.queue.goToNextTrack(false, ZONE));
    }
}
