/*
 * Handles the dialog's negative button: for DEVICE_IN_USE or INVALID_AUTH it broadcasts a request
 * for the main menu, then for every type it clears the fragment's stored dialog and dismisses it.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.DialogInterface;
import android.content.Intent;

class AlertNegativeListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;

    AlertNegativeListener(AlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ( this.dialog.errorType == AlertDialogFragment.ErrorType.DEVICE_IN_USE || this.dialog.errorType == AlertDialogFragment.ErrorType.INVALID_AUTH) {
            Intent intent = new Intent("com.solrovia.playfi.soundmachine.launch_main_menu_fragment");
            this.dialog.broadcastManager.sendBroadcast(intent);
        }

        this.dialog.alertDialog = null;
        dialog.dismiss();
    }
}
