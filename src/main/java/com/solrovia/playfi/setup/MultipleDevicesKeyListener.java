package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *   An OnKeyListener that eats search button presses on a dialog of SetupMultipleDevicesDetectedActivity
 */
class MultipleDevicesKeyListener implements DialogInterface.OnKeyListener{

    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesKeyListener(
            final SetupMultipleDevicesDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Consumes only the first search key press, so the system search does not start over the
        // dialog. Repeats return false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true; // don't pass to the OS
        } else {
            return false;
        }
    }
}
