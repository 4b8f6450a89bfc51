/*
 * Captures a zone, a source type and an error code, and when run reports them to the singleton's
 * playbackListener through onPlaybackChanged. The values are fixed at construction, so the report
 * reflects the state at the time the runnable was created.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class ForwardPlaybackRunnable implements Runnable {

    final DlnaSingleton singleton;
    final ZoneId zone;
    final MediaSourceType source;
    final MediaErrorCode errorCode;

    ForwardPlaybackRunnable(DlnaSingleton singleton, ZoneId zoneId, MediaSourceType sourceType, MediaErrorCode error) {
        this.singleton = singleton;
        zone = zoneId;
        source = sourceType;
        errorCode = error;
    }

    @Override
    public void run() {
        singleton.playbackListener.onPlaybackChanged(zone, source, errorCode);
    }
}
