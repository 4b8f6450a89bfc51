/*
 * Identifies Chromecast-capable speaker groups by a "_GC" marker in their display names, and
 * answers whether a given list or zone 0 contains one. promptAlexaSetupForChromecasts consumes the
 * session's found-speaker list. On the Amazon platform it keeps the online groups that have GA
 * devices, clears the session list, and broadcasts an Alexa setup request that carries them.
 */
package com.solrovia.playfi.chromecast.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChromecastDeviceUtils {

    /**
     * A stereo pair matches if any member's display name has the marker; any other group checks
     * only its first display name. Upper-casing makes the match case-insensitive: "Den_gc" becomes
     * "DEN_GC" and matches.
     */
    public static boolean isChromecastDevice(final DeviceGroup deviceGroup) {
        boolean isChromecastDevice = false;
        final DeviceGroup.GroupType type = deviceGroup.getType();
        if (type == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            for (String device : deviceGroup.getDeviceNames()) {
                if (deviceGroup.getDisplayNameByName(device).toUpperCase(Locale.getDefault()).contains("_GC")) {
                    isChromecastDevice = true;
                }
            }
        } else {
            isChromecastDevice = deviceGroup.getFirstDisplayName().toUpperCase(Locale.getDefault()).contains("_GC");
        }

        return isChromecastDevice;
    }

    private static boolean containsChromecastDevice(final List<DeviceGroup> deviceGroupList) {
        boolean isChromecastsAvail = false;
        // A null or empty list yields false, and the loop stops at the first match.
        if (deviceGroupList != null) {
            for (DeviceGroup deviceGroup : deviceGroupList) {
                if (isChromecastDevice(deviceGroup)) {
                    isChromecastsAvail = true;
                    break;
                }
            }
        }
        return isChromecastsAvail;
    }

    public static boolean isAnyChromecastDevice(final List<DeviceGroup> list) {
        return containsChromecastDevice(list);
    }

    public static boolean isChromecastInZone() {
        // Only zone 0 is checked; the alphabetical sort order does not affect the result.
        final List<DeviceGroup> zone0 = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        return containsChromecastDevice(zone0);
    }

    public static void promptAlexaSetupForChromecasts(final Context context) {
        final AppSession app = AppSession.getInstance();
        final List<DeviceGroup> devices = app.getFoundSpeakers();
        final ArrayList<DeviceGroup> gaDevices = new ArrayList<>();
        if (PlayFiController.getInstance().isAmazonPlatform()) {
            for (final DeviceGroup device : devices) {
                if (device.hasAnyGaDevice()) {
                    boolean isDeviceOffline = false;
                    // A GroupException leaves isDeviceOffline false, so the group is treated as
                    // online and kept.
                    try {
                        isDeviceOffline = PlayFiController.getInstance().isDeviceOffline(device);
                    } catch (final DeviceGroup.GroupException e) {
                        // Do nothing, this will indicate that the device is not offline
                    }
                    if (!isDeviceOffline) {
                        gaDevices.add(device);
                    }
                }
            }
        }
        // Cleared every time, even on non-Amazon platforms or when no group qualified.
        app.clearFoundSpeakers();
        // No broadcast is sent for an empty selection. The broadcast carries the
        // entered-from-setup flag that ChromecastActivity reads from its launch intent.
        if (gaDevices.size() > 0) {
            final Intent alexaSetupIntent = new Intent();
            alexaSetupIntent.setAction("com.solrovia.playfi.settings.amazon_alexa");
            alexaSetupIntent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
            alexaSetupIntent.putExtra("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", gaDevices);
            LocalBroadcastManager.getInstance(context).sendBroadcast(alexaSetupIntent);
        }
    }

}
