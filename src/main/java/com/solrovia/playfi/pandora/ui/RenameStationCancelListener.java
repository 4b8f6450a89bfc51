/*
 * Handles the rename-station alert's Cancel button by closing the dialog, leaving the station name
 * unchanged.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;

class RenameStationCancelListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    RenameStationCancelListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
