/*
 * Runs one background thread that checks every 30 seconds whether the service's track or radio
 * content is playing. Once the playback position passes 8 hours, it reports the user inactive,
 * releases the player and stops itself. startTimer and stopTimer share two volatile static fields:
 * running keeps the loop working, and interactionThread names the current thread. stopTimer does
 * not interrupt the thread; the loop sees the change when it wakes, up to 30 seconds later.
 */
package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

class InteractionTimer {

    private static volatile boolean running;

    private static volatile InteractionTimerThread interactionThread;

    /**
     * Stops the interaction timer
     */
    static void stopTimer() {
        clearTimer();
    }

    /**
     * Starts the interaction timer if the thread is idle
     */
    static void startTimer() {
        // Starts a thread only when none is recorded, so repeated calls don't create duplicates.
        // After stopTimer clears the field, a new thread can start while the old one still sleeps;
        // the old one then exits because it no longer matches interactionThread.
        if (interactionThread == null) {
            running = true;
            interactionThread = new InteractionTimerThread();
            interactionThread.start();
        }
    }

    /**
     * Clears the interaction timer if the thread is running
     */
    private static void clearTimer() {
        running = false;
        if (interactionThread != null) {
            interactionThread = null;  // Thread hopefully will automatically close.
        }
    }

    private static class InteractionTimerThread extends Thread {
        @Override
        public void run() {
            // Keep checking if need to stop the current playback.
            do {
                if (running) {
                    ZoneId zone;
                    // The zone recorded by the manager takes priority; without one, the
                    // controller's current zone is checked.
                    if (AmazonManager.getInstance().getZone() == null) {
                        zone = PlayFiController.getInstance().getCurrentZone();
                    } else {
                        zone = AmazonManager.getInstance().getZone();
                    }

                    if (PlayerManager.getInstance().isPlaying(zone) &&
                            (MediaSourceType.AMAZON_RADIO == PlayerManager.getInstance().getSourceKind(zone) ||
                                    MediaSourceType.AMAZON_TRACK == PlayerManager.getInstance().getSourceKind(zone))) {
                        long currentTime = AmazonManager.getInstance().getPosition();
                        // Pause once 8 hours have passed.
                        if (currentTime > 28800000L) {
                            AmazonManager.getInstance().reportUserInactive(true);
                            AmazonManager.getInstance().releasePlayer();
                            stopTimer();
                        }
                    }
                }

                try {
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                    Logger.error("", "thread.sleep exception in the InteractionTimerThread. Exception = " + e);
                }
            } while (running && interactionThread == this);
        }
    }
}
