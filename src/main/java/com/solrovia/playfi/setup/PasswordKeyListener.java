package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the search key in the dialog
 * </p>
 */
class PasswordKeyListener implements DialogInterface.OnKeyListener {
    final SetupEnterPasswordActivity activity;

    PasswordKeyListener(SetupEnterPasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first press of the search key is consumed. Repeats and all other keys return false
     * for default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Disable Search button
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
