/*
 * Dialog key listener that swallows search-key events with a repeat count of zero, so the dialog
 * treats them as handled; auto-repeats and all other keys return false and pass on.
 */
package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Search key press listener on the Dialog
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {

    final TroubleshootingFragment owner;

    SearchKeyListener(TroubleshootingFragment base) {
        owner = base;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
