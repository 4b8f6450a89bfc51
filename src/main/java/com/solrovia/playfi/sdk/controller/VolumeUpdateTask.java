/*
 * Sends a link request to a gateway channel carrying one device's volume. Under the controller's
 * lock, and only when the channel in the given slot exists, it builds a one-device list, a
 * position string and an event value. It passes all three in a single protocol command.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class VolumeUpdateTask implements Runnable {
    final PlayFiSingleton controller;
    final int slot;
    final String deviceId;
    final int zoneIndex;

    VolumeUpdateTask(PlayFiSingleton controller, int slot, String deviceId, int zoneIndex) {
        this.controller = controller;
        this.slot = slot;
        this.deviceId = deviceId;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        // Holding the controller's lock keeps the slot check and the send together, so the channel
        // read is the one used.
        synchronized (controller) {
            if (controller.channels[slot] != null) {
                ArrayList<String> set = new ArrayList<>();
                set.add(deviceId);
                String key = controller.getDeviceLabel(deviceId);
                // Position is the remote volume as text when the controller is ready or the device
                // is not stale; otherwise it is an empty string.
                String position = controller.isReady() || !controller.isStale(deviceId) ? Integer.toString(controller.getRemoteVolume(key, zoneIndex)) : "";
                float getVolume = Float.parseFloat(controller.getVolumeString(deviceId, controller.getRemoteVolume(key, zoneIndex)));
                float getRemoteVolume = (float) controller.getRemoteVolume(key, zoneIndex);
                float eventVal;

                // Prefers the remote volume when it is above 1 and at most 100 and the parsed
                // value is below 100. For example, remote 40 with string "55" gives 40, while
                // remote 1 gives 55.
                if(getRemoteVolume > 1f && getRemoteVolume <= 100f && getVolume < 100f) {
	            	eventVal = getRemoteVolume;
                }
                else {
                	eventVal = getVolume;
                }
                controller.channels[slot].sendProtocolCommand(ProtocolCommand.LINK_REQUEST_TO_GATEWAY,
                    1, set, position, Float.toString(eventVal));
            }
        }
    }
}
