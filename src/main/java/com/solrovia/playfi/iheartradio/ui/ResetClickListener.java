/*
 * Clears the owner's zip code to an empty string, hides the keyboard, then dismisses the dialog,
 * whatever the button.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    ResetClickListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.zipCode = "";
        owner.hideKeyboard();
        dialog.dismiss();
    }
}
