/*
 * Static checks for the sync-helper calibration: whether the phone can record (API N or newer with
 * a microphone feature), whether a device group is supported by its speaker role, address prefix
 * and display name, and mappings of accepted channel and encoding values to short results,
 * throwing UnsupportedOperationException for any other value.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceType2;

import java.util.LinkedList;
import java.util.List;

public class AutoDelayDeviceFilter {

    /**
     * Despite its name, a matching prefix here makes a device supported; the paired names,
     * compared case-insensitively, are the only exceptions.
     */
    private static List<Pair<String, String[]>> exclusionList;
    private static List<Pair<String, String>> receiverMatchList;

    public static boolean hasMicrophoneFeature(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    static {
        exclusionList = new LinkedList<>();
        receiverMatchList = new LinkedList<>();

        // Pair: prefix, excluded names (null excludes none)
        exclusionList.add(new Pair<>("DISH", null));
        exclusionList.add(new Pair<>("ONKYO", new String[] {"ONKYO1_AVS"}));
        exclusionList.add(new Pair<>("PIONEERELITE", new String[] {"PIONEERELITE1_AVS"}));
        exclusionList.add(new Pair<>("PhilipsTV", null));
    }

    /**
     * Check to determine if the device is supported.
     * RECEIVER devices, exact matches and prefix matches that are not excluded by name are supported.
     *
     * @param device The device to check.
     * @return true if the device supported.
     */
    public static boolean isSupportedDevice(DeviceGroup device) {
        // Checks run in order and the first hit decides: receiver role, exact address and name
        // match, then the first matching address prefix.
        if(device.getSpeakerRole() == DeviceType2.RECEIVER) {
            return true;
        }
        for(Pair<String, String> match : receiverMatchList) {
            if (device.getFirstAddress().equalsIgnoreCase(match.first)
                    && device.getFirstDisplayName().equalsIgnoreCase(match.second)) {
                return true;
            }
        }
        for (Pair<String, String[]> exclusion :  exclusionList) {
            // StringUtils.startsWith is case-sensitive and returns false for a null address.
            // Example: an address starting with ONKYO and named onkyo1_avs is unsupported, any
            // other ONKYO name is supported, and an address matching no prefix is unsupported.
            if(org.apache.commons.lang3.StringUtils.startsWith(device.getFirstAddress(), exclusion.first)) {
                if(exclusion.second == null) {
                    return true;
                } else {
                    for(String next : exclusion.second) {
                        if (device.getFirstDisplayName().equalsIgnoreCase(next)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    static short channelConfigFor(int channel) {
        switch (channel) {
            case 12:
                return 2;
            case 16:
                return 1;
            default:
                throw new UnsupportedOperationException("Channel [" + channel + "] not supported");
        }
    }

    static short bitsPerSampleForEncoding(int audioFormat) {
        switch (audioFormat) {
            case 2:
                return 16;
            default:
                throw new UnsupportedOperationException("Encoding [" + audioFormat + "] not supported");
        }
    }
}
