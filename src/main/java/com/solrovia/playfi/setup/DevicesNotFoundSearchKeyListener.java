package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An onKey listener that consumes the first press of the <b>Search</b> key.
 */
class DevicesNotFoundSearchKeyListener implements DialogInterface.OnKeyListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundSearchKeyListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consumes search key event if it's not a repeat
        if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // Returning true swallows the first Search press; repeats and other keys pass on.
            return true;
        }
        return false;
    }
}
