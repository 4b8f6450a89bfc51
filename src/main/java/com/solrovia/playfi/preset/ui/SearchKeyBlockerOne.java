/*
 * Settings dialog key listener that consumes an initial search key press and nothing else.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener to block search key presses.
 */

class SearchKeyBlockerOne implements DialogInterface.OnKeyListener {
    final PresetSettingsFragment fragment;

    SearchKeyBlockerOne(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Held or repeated search events have a repeat count above 0, so they return false, like
        // any other key.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
