package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Launches the phone's Wi-Fi settings screen.
 */
class WifiSettingsLaunchListener implements DialogInterface.OnClickListener {
    final MultipleDevicesNextClickListener owner;

    WifiSettingsLaunchListener(MultipleDevicesNextClickListener owner){
        this.owner = owner;
    }

    /**
     * Opens the Wi-Fi settings screen from the owner's activity, or the wireless settings screen
     * while controllerSdk reports a search in progress.
     */
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;

        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if(owner.activity.controllerSdk.isSearching()){
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }

        // Started for result with request code 0, so the owner's activity gets onActivityResult
        // when the user comes back.
        owner.activity.startActivityForResult(intent, 0);
    }
}
