/*
 * Dialog key listener that consumes the search and back keys by returning true, so those presses
 * skip the dialog's default handling; every other key passes through.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SoundMachineKeyListener implements DialogInterface.OnKeyListener {

    final SoundMachineActivity activity;

    SoundMachineKeyListener(SoundMachineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }
}
