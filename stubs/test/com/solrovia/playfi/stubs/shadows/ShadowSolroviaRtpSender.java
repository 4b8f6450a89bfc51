package com.solrovia.playfi.stubs.shadows;

import com.solrovia.playfi.directstream.SolroviaRtpSender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Stands in for the native encoder and sender phorusaudio behind
 * com.solrovia.playfi.directstream.SolroviaRtpSender: it sends each PCM packet unencoded as RTP
 * over UDP (12-byte header, payload type 96, 16-bit big-endian samples) to the device address, on
 * the port of the system property playfi.rtp.port (default 5004).
 */
@Implements(value = SolroviaRtpSender.class, isInAndroidSdk = false)
public class ShadowSolroviaRtpSender {

    private DatagramSocket socket;
    private InetAddress address;
    private int port;
    private int channels = 2;
    private int sequence = new Random().nextInt(0x10000);
    private final int ssrc = new Random().nextInt();
    private long rtpTimestamp;
    private long firstTimestamp;

    @Implementation
    protected int createSendSocket(String ipAddress) {
        try {
            address = InetAddress.getByName(ipAddress);
            port = Integer.getInteger("playfi.rtp.port", 5004);
            socket = new DatagramSocket();
            return 0;
        } catch (IOException e) {
            socket = null;
            return -1;
        }
    }

    @Implementation
    protected void initEncoder(int soundSampleRate, int numberOfChannel, int qualityOfEncoding) {
        channels = Math.max(1, numberOfChannel);
    }

    @Implementation
    protected void setAudioQuality(int quality) {
    }

    @Implementation
    protected int setTimeStamp(long tStamp) {
        rtpTimestamp = tStamp;
        firstTimestamp = 0;
        return 0;
    }

    /** Wall-clock time in µs at which the first packet after setTimeStamp went out. */
    @Implementation
    protected long getFirstTimeStamp() {
        return firstTimestamp;
    }

    @Implementation
    protected int sendPacket(short[] audioData, int dataSizeInBytes) {
        if (socket == null) {
            return -1;
        }
        int samples = Math.min(audioData.length, dataSizeInBytes / 2);
        byte[] packet = new byte[12 + samples * 2];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) 96;
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        packet[4] = (byte) (rtpTimestamp >> 24);
        packet[5] = (byte) (rtpTimestamp >> 16);
        packet[6] = (byte) (rtpTimestamp >> 8);
        packet[7] = (byte) rtpTimestamp;
        packet[8] = (byte) (ssrc >> 24);
        packet[9] = (byte) (ssrc >> 16);
        packet[10] = (byte) (ssrc >> 8);
        packet[11] = (byte) ssrc;
        for (int i = 0; i < samples; i++) {
            packet[12 + 2 * i] = (byte) (audioData[i] >> 8);
            packet[13 + 2 * i] = (byte) audioData[i];
        }
        try {
            socket.send(new DatagramPacket(packet, packet.length, address, port));
        } catch (IOException e) {
            return -1;
        }
        if (firstTimestamp == 0) {
            firstTimestamp = System.currentTimeMillis() * 1000L;
        }
        sequence = (sequence + 1) & 0xffff;
        rtpTimestamp += samples / channels;
        return packet.length;
    }
}
