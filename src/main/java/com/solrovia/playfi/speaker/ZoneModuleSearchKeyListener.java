/*
 * Key listener for zone module dialogs that swallows the first search key press; back and all
 * other keys return false and reach the dialog's default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ZoneModuleSearchKeyListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    ZoneModuleSearchKeyListener(ZoneModule owner) {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }

        return false;
    }
}
