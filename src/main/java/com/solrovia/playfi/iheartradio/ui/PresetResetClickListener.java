/*
 * Dialog button handler that sends a local broadcast asking to reset the preset globals, then
 * dismisses the dialog; which button was pressed is not checked.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class PresetResetClickListener implements DialogInterface.OnClickListener {
    final LocationDialogFragment owner;

    PresetResetClickListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.iheartradio.reset_preset_globals");
        owner.broadcastManager.sendBroadcast(i);
        dialog.dismiss();
    }
}
