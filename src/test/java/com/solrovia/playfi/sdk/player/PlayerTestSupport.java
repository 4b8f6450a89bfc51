package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.webserver.WebServerFacade;
import com.solrovia.playfi.stubs.speaker.LoopbackSpeaker;

import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared set-up of the player tests: a loopback speaker paired with a zone, WAV tracks, and a
 * wait that runs the main looper.
 */
public final class PlayerTestSupport {

    static final int BYTES_PER_SECOND = 176400;

    private PlayerTestSupport() {
    }

    /**
     * Starts the speaker stand-in on the test class's own loopback address, pairs the zone with
     * it and initialises the player. A failed pairing stops the speaker and the SDK again.
     */
    static LoopbackSpeaker pairedSpeaker(ZoneId zone, String address) throws Exception {
        LoopbackSpeaker speaker = LoopbackSpeaker.start(address);
        // As AppSession.reinitializeSDK does: the app's URL resolver hands the speaker its files from this server.
        WebServerFacade.getInstance().start(RuntimeEnvironment.getApplication());
        try {
            speaker.pair(zone);
        } catch (Exception | AssertionError e) {
            speaker.stop();
            throw e;
        }
        PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication(), new ArrayList<PlayerFeatures>());
        return speaker;
    }

    /** A silent 16-bit stereo 44.1 kHz WAV file of the given length. */
    static File wav(int millis) throws IOException {
        File file = File.createTempFile("track", ".wav");
        file.deleteOnExit();
        wav(file, millis);
        return file;
    }

    /** Writes a silent 16-bit stereo 44.1 kHz WAV of the given length to the file; its path. */
    public static String wav(File file, int millis) throws IOException {
        int data = BYTES_PER_SECOND * millis / 1000;
        data -= data % 4;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            out.write(new byte[data]);
        }
        return file.getAbsolutePath();
    }

    /** Audio bytes of a WAV file made by {@link #wav(int)}: all but its 44-byte header. */
    static long audioBytes(File wav) {
        return wav.length() - 44;
    }
}
