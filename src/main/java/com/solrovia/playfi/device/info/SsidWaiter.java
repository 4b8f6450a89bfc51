/*
 * Polls the owner's current SSID once a second for up to 120 seconds, with double quotes stripped.
 * It stops when the SSID matches the selected network's SSID ignoring case, then reports the
 * result once to the listener.
 */
package com.solrovia.playfi.device.info;

import com.solrovia.playfi.sdk.controller.PlayFiCallback;

class SsidWaiter implements Runnable {

    final PlayFiSetupManager owner;
    final PlayFiCallback listener;

    SsidWaiter(PlayFiSetupManager owner, PlayFiCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean connected = false;

        for(int i = 0; i < 120; ++i) {
            String ssid = this.owner.getSsid().replaceAll("\"", "");
            // An empty current SSID never matches, so polling continues.
            if(ssid != null && ssid.length() != 0 && ssid.equalsIgnoreCase(this.owner.currentNetwork.getSsid())) {
                connected = true;
                break;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.listener.onEnabledChanged(connected);
    }
}
