/*
 * Checks whether the controller's player handle is playing. If so, it starts recording and
 * schedules ReleaseWatchdogTask on a new Timer, kept in controller.testTimer, to fire 40 seconds
 * later. Otherwise it reposts controller.advanceRunnable after 500 ms.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.Timer;

class WatchdogCheckTask implements Runnable {
    final VtunerController controller;

    WatchdogCheckTask(VtunerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        boolean repeating = PlayerManager.getInstance().isPlaying(controller.playerHandle);

        if (repeating) {
            controller.startRecording2();
            ReleaseWatchdogTask timeoutTask = new ReleaseWatchdogTask(this);

            controller.testTimer = new Timer();
            controller.testTimer.schedule(timeoutTask, 40_000);

        } else {
            controller.handler.postDelayed(controller.advanceRunnable, 500);
        }
    }
}
