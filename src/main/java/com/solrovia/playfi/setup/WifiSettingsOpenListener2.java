/*
 * OK-button handler for the not-connected dialog on the WPS-failure screen. It opens the system
 * Wi-Fi settings, or the broader wireless settings while the controller SDK is searching.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsOpenListener2 implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailClickListener owner;

    //############################################################################
    // Constructor
    //############################################################################

    WifiSettingsOpenListener2(SetupWpsConnectionFailClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Wi-Fi settings is the default and is replaced only when isSearching returns true.
        Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);

        if (owner.activity.controllerSdk.isSearching()) {
            i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Started for result with code 0, so the activity is told when the user comes back from
        // settings.
        owner.activity.startActivityForResult(i, 0);
    }
}
