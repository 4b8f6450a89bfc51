package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Runs after the player reported an error on a zone playing Pandora: the station goes on with its
 * next track (not counted as a skip). resumePlayback does nothing when the listener is not signed
 * in, and posts the error itself when the station cannot go on.
 */
class DeviceRegistry implements Runnable {
    private final PandoraSingleton session;
    private final ZoneId zoneId;

    DeviceRegistry(PandoraSingleton session, ZoneId zoneId) {
        this.session = session;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        session.resumePlayback(false, zoneId);
    }
}
