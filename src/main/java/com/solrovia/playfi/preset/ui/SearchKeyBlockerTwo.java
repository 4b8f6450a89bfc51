/*
 * Settings dialog key listener that handles only the first search key press and passes everything
 * else on.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener to block search key presses.
 */

class SearchKeyBlockerTwo implements DialogInterface.OnKeyListener {
    final PresetSettingsFragment fragment;

    SearchKeyBlockerTwo(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both conditions must hold: other keys, and search events with a repeat count above 0,
        // return false.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
