/*
 * Hides the soft keyboard through the owning LocationDialogFragment on every dismissal; Android
 * also dismisses after a cancel, so this runs then too.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final LocationDialogFragment owner;

    DialogDismissListener (LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.hideKeyboard();
    }
}
