/*
 * Filters keys for a dialog.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key and dismisses the dialog on the back key.
 */
class DialogDismissKeyListener implements DialogInterface.OnKeyListener {

    final KKBoxActivity activity;

    DialogDismissKeyListener(KKBoxActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Returning true marks the key as consumed, so the dialog's default handling of search and
        // back is skipped.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        // Every other key returns false and gets the dialog's normal handling.
        return false;
    }
}
