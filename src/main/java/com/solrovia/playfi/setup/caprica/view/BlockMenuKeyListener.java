package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key while the dialog is shown.
 */
class BlockMenuKeyListener implements DialogInterface.OnKeyListener {

    final CustomNameFragment owner;

    //***************************************************
    // Constructor
    //***************************************************

    BlockMenuKeyListener(CustomNameFragment fragment) {
        this.owner = fragment;
    }

    //***************************************************
    // Overridden Methods
    //***************************************************

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the initial search key press is consumed (repeat count 0). Repeats and all other
        // keys fall through to the dialog.
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
