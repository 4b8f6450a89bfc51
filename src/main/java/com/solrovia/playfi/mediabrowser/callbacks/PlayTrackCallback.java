package com.solrovia.playfi.mediabrowser.callbacks;

/**
 * Callback interface for tracks to be played
 */
public interface PlayTrackCallback {

    /**
     * Called when the play task has finished, whether or not playback started
     */
    void onComplete();
}
