package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Listener for the Reset button that tears down the Dialog
 * and moves us all the way back to Main Menu
 */
class SomeDetectedResetDialogClickListener implements DialogInterface.OnClickListener{

    final SetupSomeDetectedActivity activity;

    SomeDetectedResetDialogClickListener(
            final SetupSomeDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset before leaving, so detected groups and devices do not carry over to the main menu.
        activity.setupFacade.resetSetup();

        Bundle b = new Bundle();
        // The true flag tells the receiver to return to the main menu.
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);

        activity.finish();
    }
}
