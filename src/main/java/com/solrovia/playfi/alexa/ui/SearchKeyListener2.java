/*
 * Consumes the first search-key press on a dialog tied to an AlexaSoundsFragment. Every other key
 * returns false and is left to the dialog's default handling.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <code>Dialog.OnKeyListener</code> that consumes the first press of the search key.
 */
class SearchKeyListener2 implements DialogInterface.OnKeyListener {
    final AlexaSoundsFragment owner;

    SearchKeyListener2(AlexaSoundsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean keyHandled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // A repeat count of 0 marks the initial press. Repeats from a held key return
                // false and pass through.
                keyHandled = event.getRepeatCount() == 0;
                break;

            default:
                keyHandled = false;
        }

        return keyHandled;
    }
}
