/*
 * Handles the sign-out button by broadcasting a logout action locally and dismissing the alert
 * fragment, leaving the logout itself to whatever receives that action.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.content.Intent;

class SignOutClickListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    SignOutClickListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Log out the user
        Intent intent = new Intent("com.solrovia.playfi.pandora.logout_task");
        owner.localBroadcastManager.sendBroadcast(intent);
        owner.dismiss();
    }

}
