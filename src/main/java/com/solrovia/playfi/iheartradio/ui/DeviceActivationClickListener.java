/*
 * Dialog button handler that sends a local broadcast through the owning LocationDialogFragment's
 * broadcast manager, asking for the web device-activation flow, then dismisses the dialog that
 * delivered the click; which button was pressed is not checked.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class DeviceActivationClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    DeviceActivationClickListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.launch_web_for_device_activation");
        owner.broadcastManager.sendBroadcast(i);
        dialog.dismiss();
    }
}
