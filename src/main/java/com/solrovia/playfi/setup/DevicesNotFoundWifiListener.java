/*
 * Dialog button handler that sends the user to a system settings screen to change networks,
 * picking the screen from the controller SDK's search state.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class DevicesNotFoundWifiListener implements DialogInterface.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundWifiListener(SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent wifiIntentA = new Intent(Settings.ACTION_WIFI_SETTINGS);

        // While the SDK reports it is searching, the broader wireless settings screen opens
        // instead of the Wi-Fi screen built above.
        Intent intent = activity.controllerSdk.isSearching() ? new Intent(Settings.ACTION_WIRELESS_SETTINGS) : wifiIntentA;
        activity.startActivityForResult(intent, 0);
    }
}
