package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Listener for the Reset button that tears down the Dialog
 * and moves us all the way back to Main Menu
 */
class MultipleDevicesResetDialogClickListener implements DialogInterface.OnClickListener{

    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesResetDialogClickListener(
            final SetupMultipleDevicesDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The device manager is reset first, so no selection carries into the main menu.
        activity.mDeviceManager.resetSetup();
        Bundle b = new Bundle();
        // The true flag tells the receiver to go back to the main menu.
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
