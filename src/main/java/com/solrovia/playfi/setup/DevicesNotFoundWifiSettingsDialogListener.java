/*
 * Dialog button handler that opens the system Wi-Fi settings screen, or the wider wireless
 * settings screen while the controller SDK reports a search in progress; either is started for a
 * result with request code 0.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * An onClickListener for wifi settings
 */
class DevicesNotFoundWifiSettingsDialogListener implements DialogInterface.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundWifiSettingsDialogListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (activity.controllerSdk.isSearching()) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        activity.startActivityForResult(intent, 0);
    }
}
