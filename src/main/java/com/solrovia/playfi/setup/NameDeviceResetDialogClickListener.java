package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Listener for the Reset button that tears down the Dialog
 * and moves us all the way back to Main Menu
 */
class NameDeviceResetDialogClickListener implements DialogInterface.OnClickListener{

    final SetupNameDeviceActivity activity;

    NameDeviceResetDialogClickListener(
            final SetupNameDeviceActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mDeviceManager.resetSetup();
        // Puts back the SDK state saved in mPreviousState before returning to the main menu.
        activity.controllerSdk.setMainZoneVolume(activity.mPreviousState);
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        // The true flag tells the receiver to return to the main menu.
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
