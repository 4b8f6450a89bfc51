/*
 * Handles the delete-station alert's Cancel button by closing the dialog without touching the
 * station.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;

class DeleteStationCancelListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    DeleteStationCancelListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
