package com.solrovia.playfi.speaker.list.listener;

/** Callbacks for refreshing and muting */
public interface SpeakerStateListener {
    /** Used to trigger a refresh */
    void onRefresh();

    /**
     * Used to mute a group
     * @param mute is true if the zone should be muted otherwise false
     */
    void setMuted(boolean mute);
}
