/*
 * Cancel-button handler for AlertDialogFragment: it clears the fragment's stored dialog reference,
 * then dismisses the clicked dialog without sending any broadcast.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;

/**
 * Click listener for a Cancel button click.
 */
class AlertCancelListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;

    AlertCancelListener(AlertDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dialog = null;
        dialog.dismiss();
    }
}
