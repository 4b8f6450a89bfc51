package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class ConfirmSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetSettingFragment host;

    ConfirmSearchKeyListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first SEARCH press is swallowed; repeats and other keys keep the dialog's usual
        // handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
