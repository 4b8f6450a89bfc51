/*
 * Handles a click in the update dialog of device selection. With no devices left, it asks a
 * PlayFiAppCompatActivity host to reset to the main menu and show its Wi-Fi lost dialog. Otherwise
 * it broadcasts one of two main-menu transitions, preferring a pending update over an update
 * available for updateCheck. If neither holds, it does nothing.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    final SpotifyGroupSelectDeviceFragment fragment;

    final DeviceGroup updateCheck;

    UpdateDialogClickListener(final SpotifyGroupSelectDeviceFragment fragment, final DeviceGroup updateCheck) {
        this.fragment = fragment;
        this.updateCheck = updateCheck;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!fragment.mController.hasDevices()) {
            // For any other activity type or a null activity the instanceof test is false, and the
            // click has no effect.
            if (fragment.getActivity() instanceof PlayFiAppCompatActivity) {
                ((PlayFiAppCompatActivity) fragment.getActivity()).resetUIBackToMainMenuAndShowWifiLostDialog();
            }
        } else {
            UpdateManager updateManager = UpdateManager.getInstance();

            if (updateManager.hasPendingUpdate()) {
                // There is a pending update
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available");
                fragment.getBroadcastManager().sendBroadcast(intent);
            } else if (updateManager.getUpdateAvailability(updateCheck) != UpdateAvailability2.NO_UPDATE) {
                // Otherwise, if an update is available
                final Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update");
                fragment.getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
