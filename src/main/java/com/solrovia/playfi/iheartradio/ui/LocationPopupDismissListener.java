/*
 * Broadcasts a location popup dismissed intent through the owner's broadcast manager, then
 * dismisses the dialog.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LocationPopupDismissListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    LocationPopupDismissListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent carries only its action and no extras.
        Intent dismissedIntent = new Intent();
        dismissedIntent.setAction("com.solrovia.playfi.iheartradio.location_popup_dismissed");
        owner.broadcastManager.sendBroadcast(dismissedIntent);
        dialog.dismiss();
    }
}
