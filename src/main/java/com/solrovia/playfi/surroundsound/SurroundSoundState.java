/*
 * Holds one process-wide surround sound record: a list of speaker configs and a configured flag.
 * Every method locks on the single instance, so calls from different threads see each other's
 * changes to the list and the flag.
 */
package com.solrovia.playfi.surroundsound;

import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurroundSoundState {

    private static final SurroundSoundState INSTANCE = new SurroundSoundState();
    private final List<SpeakerSetupConfig> speakers = new ArrayList<>();
    private boolean configured;

    public static SurroundSoundState getInstance() {
        return INSTANCE;
    }

    /**
     * Removes only the first speaker whose group id matches the given one, ignoring case; if none
     * matches, the list is left as it is.
     */
    public synchronized void removeSpeaker(SpeakerSetupConfig speaker) {
        Iterator<SpeakerSetupConfig> iterator = speakers.iterator();
        while (iterator.hasNext()) {
            SpeakerSetupConfig next = iterator.next();
            if (next.getGroupId().equalsIgnoreCase(speaker.getGroupId())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Appends without checking for an equal group id, so the same speaker can be listed twice.
     */
    public synchronized void addSpeaker(SpeakerSetupConfig speaker) {
        speakers.add(speaker);
    }

    public synchronized boolean isConfigured() {
        return configured;
    }

    /**
     * Returns the backing list itself, so changes made through it alter this state.
     */
    public synchronized List<SpeakerSetupConfig> getSpeakers() {
        return speakers;
    }

    public synchronized boolean hasSpeakers() {
        return speakers.size() > 0;
    }

    public synchronized void clearSpeakers() {
        speakers.clear();
    }

    public synchronized void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public synchronized void reset() {
        setConfigured(false);
        clearSpeakers();
    }
}
