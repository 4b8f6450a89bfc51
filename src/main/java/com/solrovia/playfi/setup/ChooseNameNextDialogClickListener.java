/*
 * Handles the next button of the choose-name dialog: during setup it moves on to the success
 * screen, otherwise it closes the naming screen and returns to the screen that started it.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 *  An onClickListener for the next button in the dialog on SetupChooseNameActivity
 */
class ChooseNameNextDialogClickListener implements DialogInterface.OnClickListener{
    final SetupChooseNameActivity activity;

    ChooseNameNextDialogClickListener(
            final SetupChooseNameActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if(activity.mAppState.isInSetup()) {
            Intent i = new Intent(activity.getApplicationContext(), SetupSuccessActivity.class);
            activity.startActivityForResult(i, 0);
        } else {
            // Outside setup the caller gets result code 4002 before this screen closes.
            activity.setResult(4002);
            activity.finish();
        }
    }
}
