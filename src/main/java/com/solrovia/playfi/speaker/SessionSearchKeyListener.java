/*
 * Dialog key listener that consumes only the first search key press; back and every other key
 * return false, so the dialog handles them as usual.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SessionSearchKeyListener implements DialogInterface.OnKeyListener {

    final SessionModule module;

    SessionSearchKeyListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }

        return false;
    }
}
