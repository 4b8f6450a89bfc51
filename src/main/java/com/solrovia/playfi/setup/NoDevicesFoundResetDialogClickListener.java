package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Listener for the Reset button that tears down the Dialog
 * and moves us all the way back to Main Menu
 */
class NoDevicesFoundResetDialogClickListener implements DialogInterface.OnClickListener{

    final NoDevicesFoundActivity activity;

    NoDevicesFoundResetDialogClickListener(
            final NoDevicesFoundActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The device manager is cleared before returning, so the next search starts empty.
        activity.deviceManager.resetSetup();
        Bundle b = new Bundle();
        // The true flag tells the receiver to return to the main menu.
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
