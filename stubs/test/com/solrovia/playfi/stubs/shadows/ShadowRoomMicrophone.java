package com.solrovia.playfi.stubs.shadows;

import android.media.AudioRecord;
import android.media.AudioTimestamp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stands in for the phone's microphone (android.media.AudioRecord's native recorder, 48 kHz mono
 * 16-bit) in a room with one stand-in speaker: the speaker plays the left channel of the RTP audio
 * sent to it (ShadowSolroviaRtpSender's packets, taken on its address at the playfi.rtp.port
 * port), sounding the stream's first frame leadMillis after the first packet arrived. Reads
 * deliver the room's sound at real pace, and getTimestamp tells when the last frame read was
 * heard (System.nanoTime base). Tests that need it name it in their @Config(shadows = ...) and
 * call listenTo first.
 */
@Implements(AudioRecord.class)
public class ShadowRoomMicrophone {

    private static final int RATE = 48000;
    private static final short[] stream = new short[RATE * 60];
    private static volatile long firstPacketWallNanos;
    private static volatile long leadNanos;
    private static DatagramSocket socket;
    private static Thread receiver;

    private long startNanos;
    private long startWallNanos;
    private long framesRead;

    /** Starts taking the RTP audio sent to speakerAddress. */
    public static synchronized void listenTo(String speakerAddress, long leadMillis)
            throws IOException, InterruptedException {
        stopListening();
        firstPacketWallNanos = 0;
        java.util.Arrays.fill(stream, (short) 0);
        leadNanos = leadMillis * 1000000L;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(speakerAddress),
                Integer.getInteger("playfi.rtp.port", 5004)));
        socket.setReceiveBufferSize(1 << 22);
        final DatagramSocket own = socket;
        receiver = new Thread(() -> receive(own), "RoomMicrophone");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static synchronized void stopListening() throws InterruptedException {
        if (socket != null) {
            socket.close();
            socket = null;
            // The port is free once the receiver has left its receive call.
            receiver.join();
        }
    }

    private static void receive(DatagramSocket own) {
        byte[] buffer = new byte[65536];
        long firstRtp = -1;
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                own.receive(packet);
                long rtp = ((buffer[4] & 0xffL) << 24) | ((buffer[5] & 0xffL) << 16)
                        | ((buffer[6] & 0xffL) << 8) | (buffer[7] & 0xffL);
                if (firstRtp < 0) {
                    firstRtp = rtp;
                    firstPacketWallNanos = System.currentTimeMillis() * 1000000L;
                }
                // Stereo 16-bit big-endian frames: the left sample of each is played.
                int frames = (packet.getLength() - 12) / 4;
                for (int j = 0; j < frames; j++) {
                    int index = (int) (rtp - firstRtp) + j;
                    if (index >= 0 && index < stream.length) {
                        stream[index] = (short) ((buffer[12 + 4 * j] << 8) | (buffer[13 + 4 * j] & 0xff));
                    }
                }
            }
        } catch (IOException e) {
            // closed by stopListening
        }
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        // 80 ms of mono 16-bit audio
        return RATE / 25 * 2 * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startNanos = System.nanoTime();
        startWallNanos = System.currentTimeMillis() * 1000000L;
        framesRead = 0;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts,
                                             boolean isReadBlocking) {
        long endNanos = startNanos + (framesRead + sizeInShorts) * 1000000000L / RATE;
        long waitNanos = endNanos - System.nanoTime();
        if (waitNanos > 0) {
            try {
                Thread.sleep(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        long first = firstPacketWallNanos;
        for (int i = 0; i < sizeInShorts; i++) {
            short value = 0;
            if (first != 0) {
                long heardAt = startWallNanos + (framesRead + i) * 1000000000L / RATE;
                long frame = (heardAt - first - leadNanos) * RATE / 1000000000L;
                if (frame >= 0 && frame < stream.length) {
                    value = stream[(int) frame];
                }
            }
            audioData[offsetInShorts + i] = value;
        }
        framesRead += sizeInShorts;
        return sizeInShorts;
    }

    @Implementation
    protected int native_get_timestamp(AudioTimestamp outTimestamp, int timebase) {
        outTimestamp.framePosition = framesRead;
        outTimestamp.nanoTime = startNanos + framesRead * 1000000000L / RATE;
        return AudioRecord.SUCCESS;
    }
}
