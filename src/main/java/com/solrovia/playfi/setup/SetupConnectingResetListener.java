/*
 * Dialog button handler that abandons setup from the connecting screen. It resets the setup
 * manager, asks the activity to return to the main menu with a reset flag, and then finishes the
 * connecting activity.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

class SetupConnectingResetListener implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupConnectingActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupConnectingResetListener(SetupConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setup state is reset before navigating, so the main menu is reached after the reset.
        activity.setupManager.resetSetup();

        // Return to the main menu
        Bundle b = new Bundle();
        // The bundle carries this flag under the key handed to resetToMainMenu.
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);

        // Close this activity
        activity.finish();
        return;
    }
}
