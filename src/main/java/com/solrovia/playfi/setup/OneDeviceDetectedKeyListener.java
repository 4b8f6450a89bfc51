package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An onKey listener that consumes the first press of the <b>Search</b> key.
 */
class OneDeviceDetectedKeyListener implements DialogInterface.OnKeyListener {
    final SetupOneDeviceDetectedActivity activity;

    OneDeviceDetectedKeyListener(final SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consumes search key event if it's not a repeat
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // Returning true stops default Search handling; held-key repeats and other keys fall
            // through.
            return true;
        }
        return false;
    }
}
