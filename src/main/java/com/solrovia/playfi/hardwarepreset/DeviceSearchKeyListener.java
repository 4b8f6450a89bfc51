package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class DeviceSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetFragment2 host;

    DeviceSearchKeyListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true swallows the initial SEARCH press; repeated presses and other keys are
        // left to the dialog.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
