/*
 * Runnable that tries to move playback in its zone forward through goToNextTrack and stops the
 * track if that returns false. Any exception is printed and swallowed, so run never throws.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.ZoneId;

class RetryTask implements Runnable {
    final QobuzManager owner;
    final ZoneId callback;

    RetryTask(QobuzManager owner, ZoneId callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (!owner.goToNextTrack(false, callback))
                owner.stopTrack(callback);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
