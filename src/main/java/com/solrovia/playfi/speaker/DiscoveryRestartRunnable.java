/*
 * Checks whether the owner's controller reports any main-zone devices and takes one of two paths.
 * With none, it stops the device search, marks the failure as shown and queues the owner's scroll
 * runnable on its main handler after 5000 ms. Otherwise it dismisses the discovery failure.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;

import java.util.List;

/**
 * Action if speakers aren't found before the timeout.
 */
class DiscoveryRestartRunnable implements Runnable {

    private final ModuleFragment owner;

    DiscoveryRestartRunnable(final ModuleFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        List mainDevices = this.owner.controller.getMainZoneDevices();
        Logger.debug("ModularUI", "DiscoveryFailure - mRestartSearchRunnable - " + mainDevices);

        // A null list takes the same path as an empty one.
        if ((mainDevices == null) || (mainDevices.size() == 0)) {
            this.owner.controller.stopSearchingForDevices2();
            this.owner.discoveryFailureShown = true;

            this.owner.mainHandler.postDelayed(this.owner.scrollToBottomRunnable, 5000);
        } else {
            Logger.debug("ModularUI", "DiscoveryFailure - mRestartSearchRunnable - " + "devices found!");
            this.owner.dismissDiscoveryFailure();
        }

    }
}
