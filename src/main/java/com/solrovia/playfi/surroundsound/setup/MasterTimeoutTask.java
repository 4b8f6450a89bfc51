/*
 * Runs when the current setup's Master does not report in time. It logs the group label, forces
 * the service into the pairing state, stops listening for device-list changes and schedules the
 * service's restore task on its main handler one minute later.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceListListener;

/**
 * Timeout for Master
 */
class MasterTimeoutTask implements Runnable {

    final RearSetupNotificationService service;

    MasterTimeoutTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.debug("RearSetupNotificationService", "RCN Setup Failed, Timeout for Master [" + service.currentSetup.getGroupLabel() + "]");

        // Force state to pairing
        service.pairingInProgress = true;

        service.deviceController.removeDeviceListListener((DeviceListListener) service);
        service.mainHandler.postDelayed(service.restoreTask, 60000);
    }

}
