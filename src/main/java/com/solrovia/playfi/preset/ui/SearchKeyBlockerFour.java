/*
 * Dialog key listener for the settings fragment that swallows the first search key press.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener to block search key presses.
 */

class SearchKeyBlockerFour implements DialogInterface.OnKeyListener {
    final PresetSettingsFragment fragment;

    SearchKeyBlockerFour(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True only when the key is search and the repeat count is 0; everything else returns
        // false and is processed normally.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
