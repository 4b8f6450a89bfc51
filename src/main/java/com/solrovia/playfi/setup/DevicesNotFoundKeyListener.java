package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An onKey listener that consumes the first press of the <b>Search</b> key.
 */
class DevicesNotFoundKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Unlike the other key listeners, this one is created with the not-found activity but never
     * reads it.
     */
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundKeyListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consumes search key event if it's not a repeat
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // Returning true stops default Search handling; key repeats and all other keys fall
            // through to the dialog.
            return true;
        }
        return false;
    }
}
