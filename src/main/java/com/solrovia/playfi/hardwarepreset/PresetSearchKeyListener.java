package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class PresetSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetFragment2 host;

    PresetSearchKeyListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True consumes only the first SEARCH press; repeats and all other keys go on to the
        // dialog's default handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
