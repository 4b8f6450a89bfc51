package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *  An OnKeyListener that eats search button presses on a dialog of SetupNameDeviceActivity
 */
class NameDeviceKeyListener implements DialogInterface.OnKeyListener{

    final SetupNameDeviceActivity activity;

    NameDeviceKeyListener(
            final SetupNameDeviceActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Consumes only the first search key press, so the system search does not start. Other
        // keys and repeats return false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true; // don't pass to the OS
        } else {
            return false;
        }
    }

}
