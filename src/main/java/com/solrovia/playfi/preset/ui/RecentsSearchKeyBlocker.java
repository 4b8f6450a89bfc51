/*
 * Key listener for the recents delete dialog that consumes the first press of the search key.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener to block search key presses.
 */

class RecentsSearchKeyBlocker implements DialogInterface.OnKeyListener {
    final RecentFragment fragment;

    RecentsSearchKeyBlocker(RecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true only for an initial search press; repeated search events and every other
        // key return false and are handled normally.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
