package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 *   A listener for the OK button in the AlertDialog, which brings you to your WiFi Settings
 */
class WifiSettingsClickListener implements DialogInterface.OnClickListener{

    final SetupWpsConnectionFailClickListener owner;

    WifiSettingsClickListener(final SetupWpsConnectionFailClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Wi-Fi settings are the default target.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

        // send us to the wireless settings instead when the SDK asks for it
        if (owner.activity.controllerSdk.isSearching()) {
            // The SDK can ask for the wider wireless settings page instead.
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Started for a result, so the activity gets a callback when the user returns from
        // settings.
        owner.activity.startActivityForResult(intent, 0);
    }
}
