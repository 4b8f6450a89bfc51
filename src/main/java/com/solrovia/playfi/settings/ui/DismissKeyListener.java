package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key and dismisses the dialog on the back key
 */
class DismissKeyListener implements DialogInterface.OnKeyListener {
    final DSPDelayFragment fragment;

    DismissKeyListener(DSPDelayFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returning true consumes the key. Every key except search and back returns false and gets
     * default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
        // Handle search key
        if (i == KeyEvent.KEYCODE_SEARCH) {
            return true;  // pretend we handled it so it won't do anything
        }
        // Handle back key
        if (i == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
