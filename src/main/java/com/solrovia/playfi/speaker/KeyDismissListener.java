package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key so it is not handled by the dialog.
 */
class KeyDismissListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    KeyDismissListener(ZoneModule owner) {
        this.owner = owner;
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Returning true consumes the key. Repeats (count above 0) and all other keys are left to
        // the dialog.
        return i == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
    }
}
