/*
 * Polls the owner once a second, up to 45 times, for whether its current device group is
 * connected, then reports the result once to the listener. It blocks for up to about 45 seconds,
 * so it is run as a Runnable off the caller's thread.
 */
package com.solrovia.playfi.device.info;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiCallback;

class ConnectionWaiter implements Runnable {

    final PlayFiSetupManager owner;
    final PlayFiCallback listener;

    ConnectionWaiter(PlayFiSetupManager owner, PlayFiCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean connected = false;

        for(int i = 0; i < 45; ++i) {
            DeviceGroup device = this.owner.getCurrentDevice();
            connected = this.owner.isDeviceConnected(device);

            // Can we exit?
            if(connected) {
                break;
            }

            // Wait before retry
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Passes false only when all 45 checks failed; the call happens on the polling thread.
        this.listener.onEnabledChanged(connected);
    }
}
