/*
 * Key listener for the switch-channels confirmation dialog that swallows search key presses.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {

    final StereoEditFragment fragment;

    MenuKeyListener(StereoEditFragment fragment) {
        this.fragment = fragment;
    }

    // Consumes the first press of the search key
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returns false for every other key, and for repeated search events, so the dialog's
        // default key handling still applies to them.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
