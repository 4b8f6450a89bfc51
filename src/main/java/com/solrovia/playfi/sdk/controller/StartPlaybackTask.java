/*
 * Runnable that, on run, wraps its single device id in a new list and sends
 * UPDATE_THE_DEVICE_RECOVERY_REQUEST with the URL and version on the controller's channel at
 * index.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Sends a recovery update request for one device, with the update's URL and version, through the
 * zone's command thread.
 */
class StartPlaybackTask implements Runnable {
    final PlayFiSingleton controller;
    final int index;
    final String deviceId;
    final String updateUrl;
    final String version;

    StartPlaybackTask(PlayFiSingleton controller, int index, String deviceId, String updateUrl, String version) {
        this.controller = controller;
        this.index = index;
        this.deviceId = deviceId;
        this.updateUrl = updateUrl;
        this.version = version;
    }

    @Override
    public void run() {
        // The slot is checked and used under the controller's lock; when the slot is empty,
        // nothing is sent and no list is built.
        synchronized (controller) {
            if (controller.channels[index] != null) {
                // Each run builds a fresh list, so the command carries exactly one device id.
                ArrayList<String> devices = new ArrayList<>();
                devices.add(deviceId);
                controller.channels[index].sendProtocolCommand(ProtocolCommand.UPDATE_THE_DEVICE_RECOVERY_REQUEST, 1, devices, updateUrl, version);
            }
        }
    }
}
