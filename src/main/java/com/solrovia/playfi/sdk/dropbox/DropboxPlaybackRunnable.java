/*
 * When run, tries to play the next track in the captured zone, passing false as the first
 * argument; if that fails, it stops and resets the zone. Any exception is caught and its stack
 * trace printed.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.ZoneId;

class DropboxPlaybackRunnable implements Runnable {

    final DropboxManager2 manager;
    final ZoneId zone;

    DropboxPlaybackRunnable(DropboxManager2 dropbox, ZoneId zoneId) {
        manager = dropbox;
        zone = zoneId;
    }

    @Override
    public void run() {
        try {
            if (!manager.playNext(false, zone)) {
                manager.stopAndReset(zone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
