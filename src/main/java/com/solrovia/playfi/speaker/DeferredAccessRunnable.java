/*
 * Holds a flag and, when run, passes it to setAccessImpl on the held StatusCheckRunnable's
 * zoneModule, so that call can be deferred.
 */
package com.solrovia.playfi.speaker;

class DeferredAccessRunnable implements Runnable {

    final StatusCheckRunnable statusCheck;
    final boolean enabled;

    DeferredAccessRunnable(StatusCheckRunnable statusCheck, boolean enabled) {
        this.statusCheck = statusCheck;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        statusCheck.zoneModule.setAccessImpl(enabled);
    }
}
