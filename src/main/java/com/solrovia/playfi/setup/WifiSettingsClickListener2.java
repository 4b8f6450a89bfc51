/*
 * Dialog button handler that opens a system settings screen from the activity held by the connect
 * listener it was built with: wireless settings while the controller SDK is searching, Wi-Fi
 * settings otherwise.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsClickListener2 implements DialogInterface.OnClickListener {
    final OneDeviceDetectedConnectClickListener holder;

    WifiSettingsClickListener2(OneDeviceDetectedConnectClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent wifiIntentA = new Intent(Settings.ACTION_WIFI_SETTINGS);

        Intent intent = holder.activity.controllerSdk.isSearching() ? new Intent(Settings.ACTION_WIRELESS_SETTINGS) : wifiIntentA;
        holder.activity.startActivityForResult(intent, 0);
    }
}
