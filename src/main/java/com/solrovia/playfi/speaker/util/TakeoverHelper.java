/*
 * Pairs a device to a free zone, waits for the pairing to complete and then links the other
 * devices to that zone; also offers checks on zone pairing state. waitForPairing takes the zone
 * returned by pairToFreeZone, polls PlayFiController, and on success records that zone as
 * AppSession's current zone. Zones are looked up by index 0 to 3 through getZoneForIndex.
 */
package com.solrovia.playfi.speaker.util;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.List;

public class TakeoverHelper {

    public static ZoneId pairToFreeZone(DeviceGroup targetDevice) {
        Logger.debug("RemoteTakeoverHelper", "About to attempt to pair to " + targetDevice);

        PlayFiController playFiController = PlayFiController.getInstance();
        // ZONE_3 is the default when all four indexed zones are already paired; otherwise the
        // first unpaired index wins, e.g. zones 0 and 1 paired gives index 2.
        ZoneId zone = ZoneId.ZONE_3;
        for (int i = 0; i < 4; i++) {
            ZoneId zoneToSearch = playFiController.getZoneForIndex(i);
            if (!playFiController.isZonePaired(zoneToSearch)) {
                zone = zoneToSearch;
                break;
            }
        }

        Logger.debug("RemoteTakeoverHelper", "Attempt to pair to " + zone + " with " + targetDevice.getGroupLabel());
        // A GroupException from joinZone is dropped and the chosen zone is still returned; only
        // waitForPairing tells whether pairing happened.
        try {
            playFiController.joinZone(targetDevice, zone);
        } catch (DeviceGroup.GroupException e) {
        }
        return zone;
    }

    public static boolean waitForPairing(ZoneId zone, DeviceGroup targetDevice, List<DeviceGroup> existingDevices, PairingCounter pairingCounter) {
        boolean successful = false;
        PlayFiController playFiController = PlayFiController.getInstance();

        // polls every 200 ms, at most 160 times, until the zone is paired or the counter is cancelled
        for (int i = 0; !pairingCounter.isCancelled3() && (i < 160); i++) {

            // An interrupted sleep is ignored and the loop goes on counting.
            try {
                Logger.debug("RemoteTakeoverHelper", "PairingCounterTask - Zone [" + zone + "] Counter [" + i + "]");
                Thread.sleep(200L);
            } catch (InterruptedException ignored) {
            }
            if (!playFiController.isZonePaired(zone)) {
                continue;
            }
            Logger.debug("RemoteTakeoverHelper", "Paired to device on Zone [" + zone + "]");

            Logger.debug("RemoteTakeoverHelper", "deviceList: " + existingDevices);
            // Once the zone is paired, every existing device except the target is linked to it.
            // Link failures are dropped one device at a time, so the remaining devices are still
            // tried.
            if(existingDevices != null) {
                for (DeviceGroup remoteDevice : existingDevices) {
                    Logger.debug("RemoteTakeoverHelper", "device: " + remoteDevice.getGroupLabel());
                    if (!targetDevice.equals(remoteDevice)) {
                        Logger.debug("RemoteTakeoverHelper", "Attempt to link to " + zone + " with " + remoteDevice.getGroupLabel());
                        try {
                            playFiController.linkDevice(remoteDevice, zone);
                        } catch (DeviceGroup.GroupException e) {
                        }
                    }
                }
            }

            successful = true;
            break;

        }

        // Only a confirmed pairing changes the current zone. A timeout after 160 polls or a
        // cancellation returns false and leaves the current zone as it was.
        if (successful) {
            AppSession applicationSingleton = AppSession.getInstance();
            applicationSingleton.setCurrentZone(zone);
        }

        return successful;
    }

    /**
     * Mutes the zone, and pauses the device search only when no zones remain paired.
     */
    public static void unpairZone(ZoneId zone) {
        PlayFiController playFiController = PlayFiController.getInstance();

        playFiController.muteZone(zone);
        if(playFiController.getNumberOfPairedZones() == 0) {
            Logger.debug("RemoteTakeoverHelper", "Unpair request for [" + zone + "] startSearchingForPlayFiDevices");
            playFiController.pauseSearch();
        }

    }

    /**
     * Returns false at the first unpaired zone among indexes 0 to 3.
     */
    public static boolean allZonesPaired() {
        boolean result = true;
        PlayFiController playFiController = PlayFiController.getInstance();
        for (int i = 0; i < 4; i++) {
            ZoneId zoneToSearch = playFiController.getZoneForIndex(i);
            if (!playFiController.isZonePaired(zoneToSearch)) {
                result = false;
                break;
            }
        }

        Logger.debug("RemoteTakeoverHelper", "allZonesPaired - " + result);

        return result;
    }

    /**
     * Compares group ids rather than the objects; false when the zone has no device.
     */
    public static boolean isZonePairedTo(ZoneId zone, DeviceGroup remoteDevice) {
        DeviceGroup zoneDevice = PlayFiController.getInstance().getZoneDevice(zone);
        return zoneDevice != null && remoteDevice.getGroupId().equals(zoneDevice.getGroupId());
    }

    /**
     * waitForPairing checks this before each poll; returning true stops the wait.
     */
    public interface PairingCounter {
        boolean isCancelled3();
    }

}
