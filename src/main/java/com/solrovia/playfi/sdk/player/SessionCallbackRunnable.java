/*
 * Holds a listener, a zone, a media source and an error code so that a single onStateChanged call
 * can be deferred until run() is invoked. The player reference is stored but not read by run().
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Forwards a state change to a PlaybackStateListener.
 */

class SessionCallbackRunnable implements Runnable {
    final PlayerSingleton player;
    final PlaybackStateListener playbackHandler;
    final ZoneId device;
    final MediaSourceType mediaSource;
    final MediaErrorCode options;

    SessionCallbackRunnable(PlayerSingleton player, PlaybackStateListener playbackHandler,
                            ZoneId device, MediaSourceType mediaSource, MediaErrorCode options) {
        this.player = player;
        this.playbackHandler = playbackHandler;
        this.device = device;
        this.mediaSource = mediaSource;
        this.options = options;
    }

    @Override
    public void run() {
        // The stored values are passed unchanged. A null playbackHandler would throw
        // NullPointerException at this point.
        this.playbackHandler.onStateChanged(this.device, this.mediaSource, this.options);
    }
}
