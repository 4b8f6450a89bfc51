/*
 * Checks how PlayerManager reports a stream URL that cannot be opened. startStream accepts the
 * URL, and the failure arrives later through the metadata listener, while validateUrl reports it
 * at once. The URL points at a loopback port whose server socket has just been closed.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {

    /**
     * Loopback address of this class's speaker.
     */
    private static final String ADDRESS = "127.0.0.104";
    private static final ZoneId ZONE = ZoneId.ZONE_0;
    private LoopbackSpeaker speaker;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        // Every test here pairs a speaker, so speaker is set when tear-down runs.
        speaker.stop();
    }

    private static String closedUrl() throws Exception {
        // Binding to port 0 gets a free port, and try-with-resources closes the socket before the
        // address is returned, so nothing listens on that port any more.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/station.mp3";
        }
    }

    @Test
    public void urlThatFailsToOpenReachesTheStateListener() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);
        PlayerManager player = PlayerManager.getInstance();
        List<MediaErrorCode> errors = Collections.synchronizedList(new ArrayList<MediaErrorCode>());
        // Records each MediaErrorCode reported for ZONE; the list is synchronized because the
        // listener may fill it off the test thread.
        player.addMetadataListener((zone, source, error) -> errors.add(error), ZONE);

        FileCheckError result = player.startStream(closedUrl(), "Song", "Artist", "Album", null,
                MediaSourceType.EXTERNAL_STREAMING_MEDIA, ZONE);

        // The call itself returns NO_ERROR, because the connection failure is not detected there;
        // it arrives through the listener.
        assertEquals(FileCheckError.NO_ERROR, result);
        assertTrue(SdkTestSupport.idleUntil(() -> !errors.isEmpty(), 15000));
        // The first reported error must be some error other than the prefetch-failure code.
        assertNotEquals(MediaErrorCode.MEDIA_ERROR_PREFETCH_PLAYBACK_FAIL, errors.get(0));
        assertFalse(player.isPlaying(ZONE));
        // No audio reached the speaker from the failed stream.
        assertEquals(0, speaker.audioBytes());
    }

    @Test
    public void urlThatFailsToOpenIsReportedByValidation() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZONE, ADDRESS);

        // validateUrl checks the address itself: a closed port gives
        // COULD_NOT_CONNECT_TO_STREAMING_SERVER, and an empty string gives INVALID_URL.
        assertEquals(FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER,
                PlayerManager.getInstance().validateUrl(closedUrl(), ZONE));
        assertEquals(FileCheckError.INVALID_URL, PlayerManager.getInstance().validateUrl("", ZONE));
    }
}
