/*
 * Dialog button listener that sends the user to the update screen for one device group, or back to
 * the main menu when no devices are reachable.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;

class UpdateCheckClickListener implements DialogInterface.OnClickListener {
    final PlayFiGroupSelectDeviceFragment fragment;
    final Activity activity;
    final DeviceGroup deviceGroup;

    UpdateCheckClickListener(PlayFiGroupSelectDeviceFragment fragment, Activity activity, DeviceGroup deviceGroup) {
        this.fragment = fragment;
        this.activity = activity;
        this.deviceGroup = deviceGroup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no devices, the activity is reset and shows the Wi-Fi lost dialog only if it is a
        // PlayFiAppCompatActivity. In every case the method then returns.
        if (!fragment.mManager.hasDevices()) {
            if (activity instanceof PlayFiAppCompatActivity) {
                PlayFiAppCompatActivity baseActivity = (PlayFiAppCompatActivity) activity;
                baseActivity.resetUIBackToMainMenuAndShowWifiLostDialog();
            }
            return;
        }

        UpdateManager updateManager = UpdateManager.getInstance();
        UpdateAvailability2 updateAvailability = updateManager.getUpdateAvailability(deviceGroup);

        Intent intent = new Intent();

        // Groups that are no longer supported, in either form, and any pending update go to the
        // update-available screen. This test runs before the general case below.
        if (updateAvailability == UpdateAvailability2.NO_LONGER_SUPPORTED || updateAvailability == UpdateAvailability2.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || updateManager.hasPendingUpdate()) {
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            // Broadcasts are sent through the fragment's mLoaderManager field.
            fragment.mLoaderManager.sendBroadcast(intent);
        } else if (updateAvailability != UpdateAvailability2.NO_UPDATE) {
            // Any other availability except NO_UPDATE opens the device software update screen.
            // NO_UPDATE sends nothing.
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            fragment.mLoaderManager.sendBroadcast(intent);
        }
    }
}
