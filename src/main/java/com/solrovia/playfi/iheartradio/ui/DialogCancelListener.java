/*
 * Hides the soft keyboard through the owning LocationDialogFragment when the dialog is cancelled
 * rather than dismissed directly.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final LocationDialogFragment owner;

    DialogCancelListener (LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.hideKeyboard();
    }
}
