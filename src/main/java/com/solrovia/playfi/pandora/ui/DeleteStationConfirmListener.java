/*
 * Handles the delete-station alert's Delete button by passing the station stored in the fragment
 * arguments to the Pandora cache for deletion, then closing the dialog.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.solrovia.playfi.pandora2.Station2;

class DeleteStationConfirmListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;
    final Context context;

    DeleteStationConfirmListener(PandoraAlertDialogFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a station argument nothing is deleted, but the dialog is still closed below.
        if (owner.getArguments() != null && owner.getArguments().get("com.solrovia.playfi.pandora.extra.station") != null) {
            // The pop-now-playing flag defaults to false when absent.
            PandoraManager.getInstance().getCache(context).deleteStation((Station2) owner.getArguments().get("com.solrovia.playfi.pandora.extra.station"), owner.getArguments().getBoolean("com.solrovia.playfi.pandora.pop_now_playing", false));
        }
        dialog.dismiss();
    }

}
