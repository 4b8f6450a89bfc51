/*
 * Captures a zone, a source type and an error code. When run, it asks the singleton to advance to
 * the next track, passing false as the first argument. Only if goToNextTrack returns false does it
 * pass the captured values to scheduleNotify.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class PlayWhenReadyRunnable implements Runnable {

    final DlnaSingleton singleton;
    final ZoneId zone;
    final MediaSourceType source;
    final MediaErrorCode errorCode;

    PlayWhenReadyRunnable(DlnaSingleton singleton, ZoneId zoneId, MediaSourceType sourceType, MediaErrorCode error) {
        this.singleton = singleton;
        zone = zoneId;
        source = sourceType;
        errorCode = error;
    }

    @Override
    public void run() {
        if (!singleton.goToNextTrack(false, zone)) {
            singleton.scheduleNotify(zone, source, errorCode);
        }
    }
}
