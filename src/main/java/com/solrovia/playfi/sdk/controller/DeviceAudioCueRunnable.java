/*
 * Asks the channel at one slot to play an audio cue on each device name of a DeviceGroup. It sends
 * one request per name, with that name as the only parameter, and sends nothing when the slot is
 * null.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a device audio cue request for each of a device's names.
 */
class DeviceAudioCueRunnable implements Runnable {

    final PlayFiSingleton singleton;
    final int index;
    final DeviceGroup device;

    DeviceAudioCueRunnable(PlayFiSingleton singleton, int index, DeviceGroup device) {
        this.singleton = singleton;
        this.index = index;
        this.device = device;
    }

    @Override
    public void run() {
        synchronized(singleton) {
            if (singleton.channels[index] != null) {

                List<String> gatewayIds = device.getDeviceNames();
                for (String gatewayId : gatewayIds) {
                    // A fresh list for each name keeps every request down to exactly one
                    // parameter.
                    ArrayList<String> parameters = new ArrayList<>();
                    parameters.add(gatewayId);

                    singleton.channels[index].sendProtocolCommand(ProtocolCommand.DEVICE_AUDIO_CUE_REQUEST, 1, parameters, "");
                }
            }
        }
    }
}
