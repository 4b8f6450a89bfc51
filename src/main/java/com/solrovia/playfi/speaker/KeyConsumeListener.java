/*
 * Dialog key listener whose onKey returns true only for a search-key event with a repeat count of
 * zero. Repeats and all other keys return false, so the dialog's default handling still gets them.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyConsumeListener implements DialogInterface.OnKeyListener {
    final ZoneModule owner;

    KeyConsumeListener(ZoneModule owner) {
        this.owner = owner;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
