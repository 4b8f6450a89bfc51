/*
 * Dialog key listener for the preset grid fragment that consumes the first press of the search key
 * and lets every other key event through.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlockerU implements DialogInterface.OnKeyListener {

    final PlayFiPresetGridFragment fragment;

    SearchKeyBlockerU(PlayFiPresetGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Repeated search key events, with a repeat count above zero, return false and are not
        // consumed.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
