/*
 * Key listener for the activity's dialogs that swallows the first press of the search key, so that
 * press has no effect.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivityKeyFilterListener implements DialogInterface.OnKeyListener {
    final ModularAppCompatActivity activity;

    ActivityKeyFilterListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            //Desired behavior: Don't do anything in response to the search button press
            return true;
        }

        // Any other key, and repeats of the search key, fall through to the dialog's default
        // handling.
        return false;
    }
}
