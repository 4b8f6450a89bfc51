/*
 * Plays media server items to a paired loopback speaker through DlnaFacade and PlayerManager.
 * Tests check the current song, the source kind, the queue and its index, the bytes the speaker
 * receives and the paths requested from the media server. setUp reuses DlnaBrowseTest's helpers to
 * start the speaker SDK and discover the server, pairs the speaker to zone 0, and initializes the
 * player with no features before selecting the server. tearDown releases the player and clears the
 * zone's queue before it stops discovery, the media server and the speaker.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stubs.dlna.LoopbackMediaServer;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playing a media server's tracks and folders to a paired stand-in speaker through DlnaFacade,
 * and its play queue.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayTest {

    private static final ZoneId ZONE = ZoneId.ZONE_0;

    private LoopbackSpeaker speaker;
    private LoopbackMediaServer mediaServer;
    private final DlnaFacade dlna = DlnaFacade.getInstance();
    private final PlayerManager player = PlayerManager.getInstance();

    @Before
    public void setUp() throws Exception {
        speaker = DlnaBrowseTest.startSpeakerSdk();
        speaker.pair(ZONE);
        player.initialize(RuntimeEnvironment.getApplication(), new ArrayList<PlayerFeatures>());
        mediaServer = LoopbackMediaServer.start();
        dlna.startSdk(RuntimeEnvironment.getApplication());
        dlna.selectMediaServer(DlnaBrowseTest.search(dlna, 1).get(0));
        // what the media server screen does for the zone it plays to
        dlna.clearZoneSettings(ZONE);
    }

    @After
    public void tearDown() {
        player.releaseAll();
        dlna.clearPlayQueue(ZONE);
        dlna.resetDiscovery();
        if (mediaServer != null) {
            mediaServer.stop();
        }
        speaker.stop();
    }

    /**
     * Browses up to 100 entries from offset 0 of the container and keeps only its items.
     */
    private ItemId[] album(String id) {
        return dlna.browseContent(id, 0, 100).getBrowseResponse().getItemIds();
    }

    /**
     * Returns null instead of throwing when no song is loaded in the zone.
     */
    private String playing() {
        return player.getPlayableSong(ZONE) == null ? null : player.getPlayableSong(ZONE).getSongName();
    }

    @Test
    public void playsAFolderTrackAfterTrackOnTheSpeaker() throws Exception {
        ItemId[] tracks = album("al-harbour");

        // The whole array becomes the queue, so its size is 3, and index 0 makes the first item
        // the starting track.
        assertEquals(FileCheckError.NO_ERROR, dlna.playItems(tracks, 0, ZONE));

        assertEquals(MediaSourceType.DLNA_MEDIA, player.getSourceKind(ZONE));
        assertEquals("Low Tide", playing());
        assertEquals(3, dlna.getPlayQueue().size());
        // The speaker has taken the whole first track once its byte count reaches that file's
        // audio size.
        long first = mediaServer.audioBytes("tr-1");
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() >= first, 15000));
        // the end of the track moves the queue on to the folder's next track
        // the item becomes the current one once the speaker has taken its stream
        assertTrue(SdkTestSupport.idleUntil(() -> "tr-2".equals(dlna.getCurrentItemId().getItemId()), 15000));
        assertEquals("Lantern Row", playing());
        assertEquals(1, dlna.getCurrentIndex());
        // Bytes add up across tracks, so the second track is done once the total reaches the first
        // track's size plus the second's.
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() >= first + mediaServer.audioBytes("tr-2"), 15000));
    }

    @Test
    public void playsTheChosenTrackOfAFolder() throws Exception {
        ItemId[] tracks = album("al-harbour");

        assertEquals(FileCheckError.NO_ERROR, dlna.playItems(tracks, 2, ZONE));

        assertEquals("Night Ferry", playing());
        // The whole album is still passed, but playback starts at the third item and the current
        // index follows it.
        assertEquals(2, dlna.getCurrentIndex());
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() >= mediaServer.audioBytes("tr-3"), 15000));
        assertTrue(mediaServer.requests().contains("/media/tr-3.wav"));
        // Playing from the selected server makes it the streaming server as well.
        assertEquals(dlna.getCurrentServer(), dlna.getStreamingServer());
    }

    @Test
    public void tracksAddedToTheQueuePlayAfterTheFolder() throws Exception {
        dlna.playItems(album("al-harbour"), 0, ZONE);

        dlna.addItemsToEndOfQueue(album("al-orchard"), ZONE);

        // Appending the one-track album gives a queue of 4, with the new item at index 3.
        assertEquals(4, dlna.getPlayQueue().size());
        assertEquals("Pear Blossom", dlna.getPlayQueue().get(3).getTitleName());
        // goToIndex jumps straight to the appended item, which then plays and is requested from
        // the server.
        assertEquals(FileCheckError.NO_ERROR, dlna.goToIndex(3, ZONE));
        assertEquals("Pear Blossom", playing());
        assertTrue(SdkTestSupport.idleUntil(() -> mediaServer.requests().contains("/media/tr-4.wav"), 15000));
    }

    @Test
    public void aTrackWithoutStreamIsRefused() throws Exception {
        // A hand-built item that is not in the server's listing, with null and empty values in its
        // last two fields.
        ItemId broken = new ItemId("tr-x", "al-harbour", "Lost Track", "The Quay", "Harbour Lights", null, "");

        FileCheckError result = dlna.playItems(new ItemId[]{broken}, 0, ZONE);

        // the queue finds no other track to play instead
        assertEquals(FileCheckError.UNSUPPORTED, result);
        // Nothing reached the speaker.
        assertEquals(0, speaker.audioBytes());
    }
}
