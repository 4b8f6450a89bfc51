/*
 * Closes the endpoint-entry dialog when its Cancel button is pressed, without saving the typed
 * endpoint or sending any broadcast.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A listener for the negative button in the AmazonErrorDialogFragment.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    final AmazonErrorDialogFragment fragment;
    final AlertDialog dialog;

    DismissClickListener(AmazonErrorDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses the dialog given at construction, not dialogInterface, so it must be built
        // with the dialog it is attached to.
        dialog.dismiss();
    }
}
