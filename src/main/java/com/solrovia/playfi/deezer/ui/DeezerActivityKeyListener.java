/*
 * Key listener for a dialog that consumes Back and Search presses by returning true, so the dialog
 * does not act on them; every other key gets default handling.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DeezerActivityKeyListener implements DialogInterface.OnKeyListener {

    final DeezerActivity activity;

    DeezerActivityKeyListener(DeezerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // Consume back and search key presses
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
