/*
 * Clears the owner's zip code to an empty string, hides the keyboard and dismisses the dialog,
 * ignoring which button was pressed.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class ClearDismissClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    ClearDismissClickListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.zipCode = "";
        owner.hideKeyboard();
        dialog.dismiss();
    }
}
