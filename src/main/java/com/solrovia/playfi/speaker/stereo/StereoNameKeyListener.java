/*
 * Key listener for a dialog that consumes the first press of the search key and leaves every other
 * key event to the dialog.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class StereoNameKeyListener implements DialogInterface.OnKeyListener {

    private final StereoNameFragment fragment;

    StereoNameKeyListener(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Repeats of the search key (repeat count above zero) and all other keys fall through to
        // false.
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // swallow search button presses
            return true;
        }

        return false;
    }
}
