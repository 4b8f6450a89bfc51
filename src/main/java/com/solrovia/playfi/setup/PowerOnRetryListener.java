/*
 * When any button of the dialog it is registered on is clicked, hands the SetupPowerOnActivity it
 * was built with to AppSession.openLocationSettings; the button id is ignored.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;

import com.solrovia.playfi.AppSession;

/**
 * Attempts to open the device's Location Settings.
 */
class PowerOnRetryListener implements DialogInterface.OnClickListener {

    final SetupPowerOnActivity activity;

    PowerOnRetryListener(SetupPowerOnActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        AppSession.openLocationSettings(activity);
    }
}
