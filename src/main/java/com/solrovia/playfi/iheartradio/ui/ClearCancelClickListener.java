/*
 * Clears the owner's zip code to an empty string, hides the keyboard, then dismisses the dialog,
 * whichever button was pressed.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class ClearCancelClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    ClearCancelClickListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.zipCode = "";
        owner.hideKeyboard();
        dialog.dismiss();
    }
}
