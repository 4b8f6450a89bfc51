package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * Consumes the search key in the dialog
 * </p>
 */
class PowerOnKeyListener implements DialogInterface.OnKeyListener {
    final SetupPowerOnActivity activity;

    PowerOnKeyListener(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first search key press is consumed. Repeats and other keys fall through to default
     * handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Disable Search button
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
