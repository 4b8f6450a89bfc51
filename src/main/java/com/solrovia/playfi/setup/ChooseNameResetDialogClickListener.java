/*
 * Handles the dialog's reset button by undoing setup, muting and releasing the main zone, then
 * sending the user back to the main menu and closing the naming screen.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 *  An onClickListener for the reset button in the dialog on SetupChooseNameActivity
 */
class ChooseNameResetDialogClickListener implements DialogInterface.OnClickListener{
    final SetupChooseNameActivity activity;

    ChooseNameResetDialogClickListener(
            final SetupChooseNameActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.mSdk.resetSetup();
        activity.controllerSdk.muteMainZone();
        activity.controllerSdk.releaseZone(ZoneId.ZONE_0);

        // The bundle carries a single true flag under the ResetToMainMenu key for resetToMainMenu.
        Bundle b = new Bundle();
        b.putBoolean("com.solrovia.playfi.ResetToMainMenu", true);
        activity.resetToMainMenu(b);
        activity.finish();
    }
}
