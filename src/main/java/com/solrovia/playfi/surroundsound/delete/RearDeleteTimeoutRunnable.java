/*
 * When run, logs the current setup's group label and reports that setup to the service's
 * finishSetup as failed. currentSetup is read at run time, not when the runnable is built.
 */
package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.Logger;

/**
 * A Runnable class to handle Rear Delete timeout.
 */
class RearDeleteTimeoutRunnable implements Runnable {

    final RearDeleteNotificationService service;

    RearDeleteTimeoutRunnable(RearDeleteNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.debug("RearDeleteNotificationService", "RCN Delete Failed, Timeout for Setup [" + service.currentSetup.getGroupLabel() + "]");
        service.finishSetup(service.currentSetup, false);
    }
}
