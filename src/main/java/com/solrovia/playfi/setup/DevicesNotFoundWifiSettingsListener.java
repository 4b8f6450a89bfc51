/*
 * Dialog button handler that launches the Wi-Fi settings screen for a result with request code 0,
 * switching to the wireless settings screen instead whenever the controller SDK says it is
 * searching.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * An onClickListener for wifi settings
 */
class DevicesNotFoundWifiSettingsListener implements DialogInterface.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundWifiSettingsListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        if (activity.controllerSdk.isSearching()) {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        activity.startActivityForResult(intent, 0);
    }
}
