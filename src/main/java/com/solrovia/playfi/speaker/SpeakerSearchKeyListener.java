/*
 * Swallows the first press of the search key in a dialog so it cannot start a search. Held or
 * other keys return false and are handled normally.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SpeakerSearchKeyListener implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    SpeakerSearchKeyListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
        // Don't start a new search
    }
}
