/*
 * Opens the system Wi-Fi settings screen from a dialog button, or the wireless settings screen
 * when the controller SDK asks for it.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {

    final ModularAppCompatActivity activity;

    WifiSettingsClickListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");

        if (activity.controllerSdk.useWirelessSettings()) {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }

        // Started for a result with request code 0.
        activity.startActivityForResult(intent, 0);
    }
}
