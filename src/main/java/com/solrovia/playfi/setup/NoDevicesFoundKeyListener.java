package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *   An OnKeyListener that eats search button presses on a dialog of NoDevicesFoundActivity.
 */
class NoDevicesFoundKeyListener implements DialogInterface.OnKeyListener{

    final NoDevicesFoundActivity activity;

    NoDevicesFoundKeyListener(
            final NoDevicesFoundActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Only the first search key press is consumed; any repeat, and every other key, returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true; // don't pass to the OS
        } else {
            return false;
        }
    }
}
