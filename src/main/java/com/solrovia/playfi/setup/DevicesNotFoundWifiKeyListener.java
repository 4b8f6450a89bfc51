package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * An onKey listener that consumes the first press of the <b>Search</b> key.
 */
class DevicesNotFoundWifiKeyListener implements DialogInterface.OnKeyListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundWifiKeyListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consumes search key event if it's not a repeat
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // Consumes only the first Search press; repeats and other keys get default handling.
            return true;
        }
        return false;
    }
}
