/*
 * RenameCustomNameFragment sets this as the key listener of its works-with-Alexa info dialog.
 */
package com.solrovia.playfi.speaker.rename;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the search key for a dialog.
 */
class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    final RenameCustomNameFragment renameFragment;

    SearchKeyBlocker(RenameCustomNameFragment fragment) {
        this.renameFragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first search key event (repeat count 0) is reported as handled. Repeats and all
        // other keys get the dialog's default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
