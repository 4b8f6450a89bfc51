package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key for the dialog.
 */
class SurroundDialogKeyListener implements DialogInterface.OnKeyListener {
    final SurroundSetupBaseFragment host;

    SurroundDialogKeyListener(SurroundSetupBaseFragment host) {
        this.host = host;
    }

    /**
     * Returns true only for the first search key event, consuming it; repeats and other keys fall
     * through.
     */
    @Override
    public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
        // If the search key is pressed, then do nothing
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
