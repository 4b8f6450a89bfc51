/*
 * Runnable that, on run, sends one RESTART_THE_DEVICES_REQUEST_COMMAND with the given device list
 * on the controller's channel at index.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Asks the zone's speaker to restart the listed devices.
 */
class ScanDevicesTask implements Runnable {
    final PlayFiSingleton controller;
    final int index;
    final ArrayList<String> devices;

    ScanDevicesTask(PlayFiSingleton controller, int index, ArrayList<String> devices) {
        this.controller = controller;
        this.index = index;
        // The caller's list reference is kept, so changes made to it before run show in what is
        // sent.
        this.devices = devices;
    }

    @Override
    public void run() {
        // The check and the send happen under the controller's lock; an empty slot drops the
        // request.
        synchronized (controller) {
            if (controller.channels[index] != null) {
                controller.channels[index].sendProtocolCommand(ProtocolCommand.RESTART_THE_DEVICES_REQUEST_COMMAND, 2, devices);
            }
        }
    }
}
