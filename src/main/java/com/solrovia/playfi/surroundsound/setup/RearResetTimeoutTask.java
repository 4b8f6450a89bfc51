package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.Logger;

/**
 * Timeout while resetting the Rear devices
 * Processes the next setup step
 */
class RearResetTimeoutTask implements Runnable {

    final RearSetupNotificationService service;

    RearResetTimeoutTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.debug("RearSetupNotificationService", "RCN Rear Reset Failed, Timeout for Master [" + service.currentSetup.getGroupLabel() + "]");

        // Clean up current rears
        service.cleanUpRearChannel();

        // Process next step
        service.scheduleProcessing(1500);
    }

}
