/*
 * Handles OK on the unsupported-partner alert by broadcasting a return to the main menu, then
 * dismissing the alert fragment through its owner reference.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;

class UnsupportedPartnerClickListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    UnsupportedPartnerClickListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Navigate back to the main menu
        Intent intent = new Intent("com.solrovia.playfi.pandora.navigate_back_to_main_menu");
        owner.localBroadcastManager.sendBroadcast(intent);
        owner.dismiss();
    }

}
