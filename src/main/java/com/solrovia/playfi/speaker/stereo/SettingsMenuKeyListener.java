/*
 * Consumes the first Search key event of a press, meaning any event whose repeat count is zero,
 * and returns false for everything else so the dialog handles it.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that consumes the Search key.
 */
class SettingsMenuKeyListener implements DialogInterface.OnKeyListener {
    final StereoSelectDeviceFragment owner;

    SettingsMenuKeyListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
