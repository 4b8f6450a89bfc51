package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Positive button of the could-not-find-device dialog. It acts only for the last device. For
 * earlier devices the click just closes the dialog.
 */
class SetupNameDeviceSuccessListener implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNameDeviceActivity activity;


    //############################################################################
    // Constructor
    //############################################################################

    SetupNameDeviceSuccessListener(SetupNameDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.mFinalDevice) {
            // The volume saved before naming is restored before the success screen starts.
            activity.controllerSdk.setMainZoneVolume(activity.mPreviousState);

            Intent intent = new Intent(activity.getApplicationContext(), SetupSuccessActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
