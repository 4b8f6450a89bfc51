/*
 * Key listener for a dialog that consumes the search and back keys so neither acts on it, and
 * passes every other key on.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchOrBackKeyListener implements DialogInterface.OnKeyListener {

    final IHeartRadioActivity activity;

    SearchOrBackKeyListener(IHeartRadioActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true marks a key as handled; false lets the dialog process it.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
