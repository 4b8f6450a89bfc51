package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the first press of the SEARCH key.
 */
class PlaybackSearchKeyListener implements DialogInterface.OnKeyListener {
    final HardwarePresetFragment2 host;

    PlaybackSearchKeyListener(HardwarePresetFragment2 host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the first SEARCH key event only; repeats and any other key fall through to the
        // dialog.
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
