package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * An onClickListener for the dialog button on SetupChooseNameActivity
 */
class ChooseNameDialogClickListener implements DialogInterface.OnClickListener{
    final SetupChooseNameActivity activity;

    ChooseNameDialogClickListener(
            final SetupChooseNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In setup, continue to the success screen. Otherwise hand result 4002 back to the caller
        // and close this screen.
        if(activity.mAppState.isInSetup()) {
            Intent i = new Intent(activity.getApplicationContext(), SetupSuccessActivity.class);
            activity.startActivityForResult(i, 0);
        } else {
            // not in setup, hand the result back to the caller
            activity.setResult(4002);
            activity.finish();
        }
    }
}
