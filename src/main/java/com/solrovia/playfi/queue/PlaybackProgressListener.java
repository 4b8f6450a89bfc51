package com.solrovia.playfi.queue;

/**
 * Receives the progress of the playback in a player.
 */
public interface PlaybackProgressListener {

    /**
     * This is called when the playback has completed
     */
    void onPlaybackComplete();

    /**
     * This is called with the playback progress.
     * @param percent the progress percentage
     */
    void onPlaybackProgress(int percent);
}
