/*
 * Dialog button handler that resets setup state through the network scanner, asks the activity to
 * return to the main menu with the reset flag, then finishes it.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

class OneDeviceResetClickListener implements DialogInterface.OnClickListener
{
    final SetupOneDeviceDetectedActivity activity;

    OneDeviceResetClickListener(final SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.networkScanner.resetSetup();
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
