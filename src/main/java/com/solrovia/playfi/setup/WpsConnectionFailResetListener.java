/*
 * Dialog button handler that abandons setup from the WPS-failure screen. It resets the setup
 * manager, asks the activity to return to the main menu with a reset flag, and finishes the
 * current activity.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

class WpsConnectionFailResetListener implements DialogInterface.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    WpsConnectionFailResetListener(SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reset happens before navigation, so the main menu is reached after setup state has
        // been reset.
        activity.setupManager.resetSetup();

        // Return to the main menu
        Bundle b = new Bundle();
        // The flag travels in this bundle under the key that resetToMainMenu receives.
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);

        // Close this activity
        activity.finish();
        return;
    }
}
