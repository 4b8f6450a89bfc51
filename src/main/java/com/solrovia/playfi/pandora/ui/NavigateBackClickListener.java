package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sends a broadcast to navigate to the main menu.
 */
class NavigateBackClickListener implements DialogInterface.OnClickListener {
    final PandoraAlertDialogFragment fragment;

    NavigateBackClickListener(PandoraAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss first, then broadcast. PandoraBroadcastReceiver answers this action with
        // showErrorAndFinish(-1).
        dialog.dismiss();

        // Broadcast for navigating back to main menu.
        Intent broadcastIntent = new Intent("com.solrovia.playfi.pandora.navigate_back_to_main_menu");
        fragment.localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
