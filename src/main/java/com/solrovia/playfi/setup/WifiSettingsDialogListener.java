/*
 * Opens Wi-Fi settings, or wireless settings when the controller SDK is searching, through the
 * activity reachable from the connect listener; the result comes back to that activity with
 * request code 0.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
    final OneDeviceDetectedConnectClickListener holder;

    WifiSettingsDialogListener(OneDeviceDetectedConnectClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        Intent wifiIntentA = new Intent(Settings.ACTION_WIFI_SETTINGS);

        Intent intent = holder.activity.controllerSdk.isSearching() ? new Intent(Settings.ACTION_WIRELESS_SETTINGS) : wifiIntentA;
        holder.activity.startActivityForResult(intent, 0);
    }
}
