package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class ConfirmCancelSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetSettingFragment host;

    ConfirmCancelSearchKeyListener(HardwarePresetSettingFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True consumes the initial SEARCH press alone; repeats and all other keys reach the
        // dialog's default handling.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
