/*
 * Dialog key listener that consumes only the first search key press and returns false for repeats
 * and all other keys, so normal handling continues.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlockerFive implements DialogInterface.OnKeyListener {
    final PresetSettingsFragment fragment;

    SearchKeyBlockerFive(PresetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
