/*
 * Handles Cancel on the sign-out alert by closing the dialog without sending the logout broadcast.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;

class SignOutCancelListener implements DialogInterface.OnClickListener {

    final PandoraAlertDialogFragment owner;

    SignOutCancelListener(PandoraAlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
