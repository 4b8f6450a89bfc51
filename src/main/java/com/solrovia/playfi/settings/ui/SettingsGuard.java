/*
 * Two checks run before device actions in the settings menu; each returns true, after a short
 * toast when the fragment still has an activity, if the action should stop. The first tests
 * controller.hasDevices() and shows the WiFi_is_Off text; the second shows No_PlayFi_Devices when
 * getMainZoneDevices() is null or empty.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.List;

public class SettingsGuard {

    static boolean isWifiOffAndToast(PlayFiController controller, Fragment fragment) {
        if(!controller.hasDevices()) {
            Activity activity = fragment.getActivity();
            // When detached no toast is shown, yet true is still returned so the caller stops.
            if(activity != null) Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    static boolean isNoDevicesAndToast(PlayFiController controller, Fragment fragment) {
        List<DeviceGroup> zone_devices =  controller.getMainZoneDevices();
        if (zone_devices == null || zone_devices.size() == 0) {
            Activity activity = fragment.getActivity();
            if(activity != null) Toast.makeText(activity.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
