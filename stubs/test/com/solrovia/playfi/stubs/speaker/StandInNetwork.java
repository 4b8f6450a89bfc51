package com.solrovia.playfi.stubs.speaker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for a home network of speakers, as the app's discovery sees it: every running
 * stand-in speaker answers an announce pulse with the list of all running speakers, each entry
 * laid out as the app's announce parser (SSLSocketJNI.parseAnnounceResponseMessage) reads it.
 * Speakers of one network run on different loopback addresses (127.0.0.2, 127.0.0.3, ...) on
 * the speakers' usual ports.
 */
public class StandInNetwork {

    private final List<StandInSpeaker> speakers = new CopyOnWriteArrayList<>();

    /**
     * Adds a speaker with the given hexadecimal id, name and loopback address. It does not run
     * until start() is called. A speaker given 127.0.0.x runs on 127.a.b.x, a.b taken from this
     * JVM's tag, so test runs side by side on one machine do not take each other's addresses.
     */
    public StandInSpeaker addSpeaker(String udn, String name, String address) {
        int tag = (int) (Long.parseLong(SpeakerProtocol.JVM_TAG) % 65535) + 1;
        String own = "127." + (tag >> 8) + "." + (tag & 0xff) + address.substring(address.lastIndexOf('.'));
        StandInSpeaker speaker = new StandInSpeaker(this, udn, name, own);
        speakers.add(speaker);
        return speaker;
    }

    public List<StandInSpeaker> getSpeakers() {
        return speakers;
    }

    public StandInSpeaker speaker(String udn) {
        for (StandInSpeaker speaker : speakers) {
            if (speaker.getUdn().equalsIgnoreCase(udn)) {
                return speaker;
            }
        }
        return null;
    }

    public void start() throws java.io.IOException {
        for (StandInSpeaker speaker : speakers) {
            speaker.start();
        }
    }

    public void stop() {
        for (StandInSpeaker speaker : speakers) {
            speaker.stop();
        }
    }

    /**
     * The announce reply: code 0, the Bluetooth addresses to add and to remove, the device
     * count, then one entry per running speaker.
     */
    String announceLine() {
        List<String> fields = new ArrayList<>();
        List<StandInSpeaker> running = new ArrayList<>();
        for (StandInSpeaker speaker : speakers) {
            if (speaker.isRunning() && !speaker.isRear()) {
                running.add(speaker);
            }
        }
        fields.add(Integer.toString(SpeakerProtocol.ANNOUNCEMENT_RESPONSE_FROM_GATEWAY));
        fields.add("null");
        fields.add("null");
        fields.add(Integer.toString(running.size()));
        for (StandInSpeaker speaker : running) {
            speaker.addAnnounceEntry(fields);
        }
        return LineCodec.encode(fields);
    }
}
