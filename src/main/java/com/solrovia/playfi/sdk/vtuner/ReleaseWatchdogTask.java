/*
 * Runs 40 seconds after WatchdogCheckTask sees playback; it reports playback stopped for the
 * controller's player handle and then drops the controller's test timer reference.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.util.TimerTask;

class ReleaseWatchdogTask extends TimerTask {
    final WatchdogCheckTask parent;

    ReleaseWatchdogTask(WatchdogCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        VtunerController controller = parent.controller;
        controller.notifyPlaybackStopped(controller.playerHandle);
        parent.controller.testTimer = null;
    }
}
