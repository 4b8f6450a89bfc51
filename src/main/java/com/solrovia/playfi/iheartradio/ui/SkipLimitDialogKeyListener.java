/*
 * Key handler for the skip-limit alert that consumes the first search press and every back
 * release, so neither reaches default handling; other keys pass through.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SkipLimitDialogKeyListener implements DialogInterface.OnKeyListener {

    final SkipLimitDialogFragment dialogOwner;

    SkipLimitDialogKeyListener(SkipLimitDialogFragment owner) {
        dialogOwner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            //swallow the search key
            return true;
        }

        // Back down events still return false; because the dialog is non-cancelable, back does not
        // close it either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
            //consume the back key release
            return true;
        }

        return false;
    }
}
