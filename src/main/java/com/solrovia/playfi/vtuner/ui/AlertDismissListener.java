/*
 * Handles a dialog button click by clearing the fragment's stored dialog reference and then
 * dismissing the clicked dialog.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;

/**
 * Click listener that dismisses the dialog of the AlertDialogFragment.
 *
 */

class AlertDismissListener implements DialogInterface.OnClickListener{

    final AlertDialogFragment fragment;

    AlertDismissListener(AlertDialogFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The which argument is never read, so every button using this listener does the same.
        fragment.dialog = null;
        dialog.dismiss();

    }
}
