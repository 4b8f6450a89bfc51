package com.solrovia.playfi.vtuner.ui.listener;

/**
 * Notifies the caller that a playback launch has finished.
 */
public interface PlaybackFinishListener {

        /** Called once the playback launch has finished. */
        void onFinished();
}
