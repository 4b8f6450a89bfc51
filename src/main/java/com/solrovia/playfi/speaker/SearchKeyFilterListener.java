package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes only the first search key press. Repeats and all other keys return false and get
 * default handling.
 */
class SearchKeyFilterListener implements DialogInterface.OnKeyListener {
    final ModularAppCompatActivity activity;

    SearchKeyFilterListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // Desired behavior: Don't do anything in response to the search button press
            return true;
        }

        return false;
    }
}
