/*
 * Dialog button handler that clears setup state through the facade, asks the activity to return to
 * the main menu with the reset flag set, then finishes the activity.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

class DevicesNotFoundResetClickListener implements DialogInterface.OnClickListener {

    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundResetClickListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        activity.setupFacade.resetSetup();
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
