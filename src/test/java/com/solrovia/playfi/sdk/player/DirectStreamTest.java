/*
 * Checks that PlayerManager.sendAudio streams a short tone over RTP to a UDP socket on the
 * loopback address, and that it reports NO_ERROR with an advanced timestamp. The test then drains
 * every datagram the socket holds until no packet arrives for 500 ms, checking each RTP header and
 * sequence number and counting the non-zero 16-bit samples in the payloads.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.directstream.SolroviaRtpSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectStreamTest {

    private DatagramSocket device;

    @After
    public void tearDown() {
        // Cleared so the port set here does not reach later tests in the same JVM.
        System.clearProperty("playfi.rtp.port");
        device.close();
    }

    @Test
    public void calibrationToneIsSentAsRtpBetweenSilence() throws Exception {
        // Port 0 lets the system pick a free port, which is then published through playfi.rtp.port
        // for the sender to use.
        device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A large receive buffer keeps every packet queued, because reading starts only after
        // sendAudio has returned.
        device.setReceiveBufferSize(4 * 1024 * 1024);
        // A 500 ms gap with no packet throws SocketTimeoutException, which marks the end of the
        // stream and ends the loop.
        device.setSoTimeout(500);
        System.setProperty("playfi.rtp.port", Integer.toString(device.getLocalPort()));
        short[] tone = new short[2500];
        for (int i = 0; i < tone.length; i++) {
            // Alternating +1000 and -1000 makes every tone sample non-zero, so each one can be
            // told apart from the zero samples of silence.
            tone[i] = (short) (i % 2 == 0 ? 1000 : -1000);
        }
        AtomicLong timestamp = new AtomicLong();

        FileCheckError result = PlayerManager.getInstance().sendAudio(tone,
                new SolroviaRtpSender("127.0.0.1", 44100, 2, 1), timestamp);

        assertEquals(FileCheckError.NO_ERROR, result);
        assertTrue(timestamp.get() > 0);
        int packets = 0;
        int toneSamples = 0;
        int lastSequence = -1;
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                device.receive(packet);
                // 0x80 is RTP version 2 with no padding, extension or CSRC entries, so the payload
                // starts at byte 12.
                assertEquals(0x80, buffer[0] & 0xff);
                // The sequence number is the big-endian 16-bit field at bytes 2 and 3.
                int sequence = (buffer[2] & 0xff) << 8 | (buffer[3] & 0xff);
                if (lastSequence >= 0) {
                    // Each sequence number must follow the previous one, and the mask makes 65535
                    // wrap to 0.
                    assertEquals((lastSequence + 1) & 0xffff, sequence);
                }
                lastSequence = sequence;
                packets++;
                // Payload samples are read as big-endian 16-bit values from byte 12, and the bound
                // stops before an odd trailing byte.
                for (int i = 12; i + 1 < packet.getLength(); i += 2) {
                    if ((short) ((buffer[i] & 0xff) << 8 | (buffer[i + 1] & 0xff)) != 0) {
                        toneSamples++;
                    }
                }
            }
        } catch (SocketTimeoutException end) {
            // all sent
        }
        // 20 silent packets, the tone in 1024-sample packets (3), then 200 silent packets
        assertEquals(20 + 3 + 200, packets);
        // Each of the 2500 non-zero samples must arrive exactly once; at 1024 samples per packet
        // they fill 1024 + 1024 + 452.
        assertEquals(tone.length, toneSamples);
    }
}
