package com.solrovia.playfi.directstream;

import com.solrovia.playfi.clock.Clock;

/**
 * Encodes PCM audio and sends it to a device as RTP packets.
 */
@Deprecated
public class SolroviaRtpSender {

    static {
        // The native methods below live in this library, so it has to be loaded before the first
        // instance makes a native call.
        System.loadLibrary("phorusaudio");
    }

    private final int frameMs = 20;
    private final int bufferSize = 512;
    private int sampleRate;
    private int channels;
    private int bitRate;

    private Clock clock = new Clock();
    private long timestamp;

    /**
     * Connects to the device and sets up the encoder and the send socket.
     *
     * @param ipAddresss
     * 	  The IP address of the device to send the
     * 	  audio to.
     * @param sampleRate1
     * 	  The sample rate in Hz of the audio output
     */
    public SolroviaRtpSender(String ipAddresss, int sampleRate1, int channels1, int bitRate1) {
        sampleRate = sampleRate1;
        channels = channels1;
        bitRate = bitRate1;

        clock.handleConnect(ipAddresss);
        initEncoder(sampleRate, channels, bitRate);
        setAudioQuality(1);
        setTimeStamp(0);
        createSendSocket(ipAddresss);
        timestamp = 0;
    }

    // Sends the given number of silent packets
    public void sendSilence(int number) {
        int index;
        short[] tempBuffer = new short[bufferSize];
        for(index = 0; index < bufferSize; index++)
            tempBuffer[index] = 0;
        for(index = 0; index < number; index++)
            sendPacket(tempBuffer, bufferSize * 2);
    }

    /**
     * Sends data[0..length) between runs of silence. Returns the first accepted packet's timestamp
     * plus an offset, times 1000, or 0 if no packet succeeded.
     */
    public long sendAudio(short[] data, int length) {
        int index;
        setTimeStamp(0);
        timestamp = 0;
        int totalLength = 0;
        // up to bufferSize * 2 samples are sent per packet
        short[] tempBuffer = new short[bufferSize*2];
        sendSilence(bitRate * 20);
        while (length > totalLength) {
            // Chunks hold at most 1024 samples, so a length of 2500 is sent as 1024, 1024 and 452.
            int sendSize = length - totalLength >= bufferSize*2 ? bufferSize*2 : length - totalLength;
            for (index = 0; index < sendSize; index++) {
                tempBuffer[index] = data[index + totalLength];
            }
            totalLength += sendSize;

            // The size is given in bytes, two per sample.
            int mret = sendPacket(tempBuffer, sendSize * 2);
            // This is captured once per call, because timestamp was zeroed above.
            if (timestamp == 0 && mret > 0) {
                // start from the first packet's timestamp plus an offset
                timestamp = getFirstTimeStamp();
                // At 44100 Hz the offset is 1.024e7 / 44.1, which is about 232199 after truncation
                // to long.
                timestamp += (1.024e7 / (sampleRate / 1000.0));
                timestamp *= 1000;
            }
        }
        sendSilence(bitRate * 200);
        return timestamp;
    }

    public void disconnect() {
        clock.handleDisconnect();
    }

    public native int createSendSocket(String ipAddress);
    public native long getFirstTimeStamp();
    public native void initEncoder(int soundSampleRate, int numberOfChannel, int qualityOfEncoding);
    public native int sendPacket(short[] audioData, int dataSizeInBytes);
    public native void setAudioQuality(int quality);
    public native int setTimeStamp(long tStamp);
}
