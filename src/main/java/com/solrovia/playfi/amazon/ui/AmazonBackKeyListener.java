/*
 * Dialog key listener for the Amazon activity that consumes back and search key events, so neither
 * key closes or otherwise affects the dialog.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AmazonBackKeyListener implements DialogInterface.OnKeyListener {
    final AmazonActivity activity;

    AmazonBackKeyListener(AmazonActivity amazonActivity) {
        activity = amazonActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Both the down and up events of these keys are consumed; every other key returns false
        // and gets default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
