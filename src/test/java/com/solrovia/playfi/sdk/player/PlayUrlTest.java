/*
 * Serves a generated WAV from the JDK's built-in HTTP server on loopback and starts it as an
 * external stream through PlayerManager. The test checks that every audio byte reaches the paired
 * speaker and that the zone keeps the given source kind and song name. validateUrl is asked first,
 * then startStream plays the same URL, and tearDown closes the players, the server and the speaker
 * in that order.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;
import com.solrovia.playfi.stubs.speaker.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayUrlTest {

    private static final String ADDRESS = "127.0.0.102";
    private LoopbackSpeaker speaker;
    private HttpServer server;

    @After
    public void tearDown() {
        PlayerManager.getInstance().releaseAll();
        // A delay of 0 closes the server at once instead of waiting for exchanges still in
        // progress.
        server.stop(0);
        speaker.stop();
    }

    @Test
    public void streamServedOnLoopbackReachesTheSpeaker() throws Exception {
        speaker = PlayerTestSupport.pairedSpeaker(ZoneId.ZONE_0, ADDRESS);
        final File track = PlayerTestSupport.wav(600);
        // Port 0 lets the system pick a free port; the URL below reads the bound port back from
        // the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/radio/stream.wav", exchange -> {
            // The file is read on each request and its full length is sent as the response length,
            // so the player gets a complete body of known size.
            byte[] body = Files.readAllBytes(track.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio/stream.wav";
        PlayerManager player = PlayerManager.getInstance();

        assertEquals(FileCheckError.NO_ERROR, player.validateUrl(url, ZoneId.ZONE_0));
        FileCheckError result = player.startStream(url, "Song", "Artist", "Album", null,
                MediaSourceType.EXTERNAL_STREAMING_MEDIA, ZoneId.ZONE_0);

        assertEquals(FileCheckError.NO_ERROR, result);
        // 600 ms makes 176400 × 600 / 1000 = 105840 audio bytes.
        long expected = PlayerTestSupport.audioBytes(track);
        assertTrue(SdkTestSupport.idleUntil(() -> speaker.audioBytes() >= expected, 15000));
        assertEquals(expected, speaker.audioBytes());
        assertEquals(MediaSourceType.EXTERNAL_STREAMING_MEDIA, player.getSourceKind(ZoneId.ZONE_0));
        // The song name handed to startStream must come back from the zone's playable song.
        assertEquals("Song", player.getPlayableSong(ZoneId.ZONE_0).getSongName());
    }
}
