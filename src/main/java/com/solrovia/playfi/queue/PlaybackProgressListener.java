package com.solrovia.playfi.queue;

/**
 * Receives the updates of a play queue: its contents and its currently playing index.
 */
public interface PlaybackProgressListener {

    /**
     * This is called when the play queue has changed
     */
    void onPlayQueueUpdated();

    /**
     * This is called when the currently playing index has changed.
     * @param index the new currently playing index
     */
    void onCurrentlyPlayingIndexUpdated(int index);
}
