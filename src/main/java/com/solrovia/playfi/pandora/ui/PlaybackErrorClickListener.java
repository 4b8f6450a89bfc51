/*
 * Handles OK on the playback-failed alert by broadcasting a return to the main menu and dismissing
 * the alert fragment; when an error index is set, the general error handler takes its place.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;

class PlaybackErrorClickListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    PlaybackErrorClickListener(PandoraAlertDialogFragment owner) {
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
