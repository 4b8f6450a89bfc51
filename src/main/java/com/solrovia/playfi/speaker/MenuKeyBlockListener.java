/*
 * Dialog key listener that reports a search-key event as handled only when its repeat count is
 * zero. Every other key, and every repeat, returns false and goes to the dialog.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyBlockListener implements DialogInterface.OnKeyListener {
    final ZoneModule owner;

    MenuKeyBlockListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Consume the first press of the search key
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
