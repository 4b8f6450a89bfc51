package com.solrovia.playfi.speaker.list.listener;

/** Used to control the state of the volume seekbar */
public interface SeekStateListener {
    /**
     * Notification that is sent when the user stops interacting with the seekbar
     */
    void onSeekEnd();

    /**
     * Determines if the seekbar is currently enabled
     *
     * @return true if the seekbar is enabled, otherwise false
     */
    boolean isSeekEnabled();
}
