/*
 * Runnable that asks the service to play the next track in the stored zone, and stops and clears
 * the queue when playNext returns false.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.ZoneId;

class RetryLoadRunnable implements Runnable {
    final GooglePlayMusicManager2 service;
    final ZoneId callback;

    RetryLoadRunnable(GooglePlayMusicManager2 service, ZoneId callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        if(!service.playNext(false, callback)) {
            service.stopAndClearQueue();
        }
    }
}
