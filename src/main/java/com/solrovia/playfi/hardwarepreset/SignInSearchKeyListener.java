package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class SignInSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetFragment2 host;

    SignInSearchKeyListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first SEARCH press is consumed; auto-repeats and every other key pass through
        // unhandled.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
