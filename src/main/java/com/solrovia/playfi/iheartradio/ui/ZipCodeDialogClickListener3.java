/*
 * Broadcasts a request to open the zip code dialog, carrying the ZIP_CODE_DIALOG type id and the
 * owner's parentFragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ZipCodeDialogClickListener3 implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    ZipCodeDialogClickListener3(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        settingsIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.ZIP_CODE_DIALOG.getId());
        settingsIntent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", owner.parentFragment);
        // Unlike the clearing handlers, it neither calls dismiss on the dialog nor changes the zip
        // code.
        owner.broadcastManager.sendBroadcast(settingsIntent);
    }
}
