/*
 * Lets a caller learn that a playback task has finished.
 */
package com.solrovia.playfi.amazon.task;

public interface PlaybackCallback {
    void onPlaybackDone();
}
