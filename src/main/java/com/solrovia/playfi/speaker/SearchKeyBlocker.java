/*
 * Consumes search key events that are not repeats (repeat count zero), so the dialog ignores them;
 * every other key, and repeated search events, go on to the dialog's default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlocker implements DialogInterface.OnKeyListener {

    final SessionModule module;

    SearchKeyBlocker(SessionModule module) {
        this.module = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the search key.
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }

}
