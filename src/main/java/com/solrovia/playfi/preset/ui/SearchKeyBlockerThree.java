/*
 * Key listener that stops a settings dialog from reacting to the first press of the search key.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener to block search key presses.
 */

class SearchKeyBlockerThree implements DialogInterface.OnKeyListener {
    final PresetSettingsFragment fragment;

    SearchKeyBlockerThree(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true only for search with repeat count 0, which marks the event handled; all
        // other events return false.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
