/*
 * Dialog button handler for the custom-name screen that branches on whether the app session is
 * still in setup: during setup it moves on to the success screen.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.content.Intent;

class CustomNameDialogClickListener implements DialogInterface.OnClickListener {
    final SetupCustomNameActivity activity;

    CustomNameDialogClickListener(SetupCustomNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        if(activity.appSession.isInSetup())
        {
            final Intent intent = new Intent(activity.getApplicationContext(), SetupSuccessActivity.class);
            activity.startActivityForResult(intent, 0);
        }else
        {
            // Outside setup, the caller of this activity receives result code 4002 and the
            // activity closes.
            activity.setResult(4002);
            activity.finish();
        }
    }
}
