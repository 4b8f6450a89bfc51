/*
 * Links a device group into a zone. When the controller does not report the group as available to
 * pair or link, it first sends a cancel negotiation to each member device, then waits. After that
 * it sets every member's volume to the zone's volume level.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class LastUserWinsLinkTask implements Runnable {

    final PlayFiSingleton controller;
    final DeviceGroup device;
    final int zoneIndex;

    LastUserWinsLinkTask(PlayFiSingleton controller, DeviceGroup device, int zoneIndex) {
        this.controller = controller;
        this.device = device;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        List<String> deviceSet = device.getDeviceNames();
        // The cancel-and-wait step runs only when the group is busy elsewhere; an available group
        // goes straight to the volume loop.
        if (controller.getDeviceStatus(device, zoneIndex) != PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - calling negotiateCancel in linkDevice!");
            // One socket helper serves every member; a device name with no known address gets no
            // cancel call but still logs the return message.
            SSLSocketJNI sslSocket = new SSLSocketJNI();
            for (String deviceName : deviceSet) {
                String deviceIdentifier = PlayFiSingleton.getInstance().getNetworkInfo().getAddressForDevice(deviceName);
                if (deviceIdentifier != null) {
                    sslSocket.negotiatePlayFiCancel(deviceIdentifier, DeviceUtils.getManufacturer(), DeviceUtils.getModel(), "", "", controller.isBusy(), 0);
                }
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - returned from negotiateCancel in linkDevice!");
            }

            try {
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - About to sleep 2000 ms for Last User Wins");
                // Blocks whichever thread runs this task for two seconds; an interrupt is logged
                // and not re-raised, and the volume loop still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - Interrupted Exception when sleeping for Last User Wins!");
            }
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - Should have slept for 2000 ms for Last User Wins");
        }
        // Every member gets the same zone volume, read fresh for each call.
        for (String zoneD : deviceSet) {
            controller.setVolumeOfDeviceAsync(zoneD, controller.getVolumeLevel2(zoneIndex), zoneIndex);
        }
    }

}
