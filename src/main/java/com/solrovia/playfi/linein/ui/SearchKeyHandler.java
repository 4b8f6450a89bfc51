/*
 * Swallows a fresh search-key press in a dialog and lets every other key event through.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyHandler implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    SearchKeyHandler(LineInSetupFragment owner) {
        this.owner =  owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Both conditions must hold; a held search key, which gives a repeat count above zero,
        // falls through to false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }

        return false;
    }
}
