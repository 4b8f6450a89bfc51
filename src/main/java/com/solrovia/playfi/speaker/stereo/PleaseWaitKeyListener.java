package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consume Search key presses so they don't reach the dialog
class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {

    // Fragment class instance where it is instantiated
    final private StereoSetupFragment fragment;

    PleaseWaitKeyListener(StereoSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first press is consumed; repeats from a held key return false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
