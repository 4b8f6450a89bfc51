/*
 * Dialog key listener that consumes the first press of the search key, where the repeat count is
 * 0. Other keys and repeated presses return false and fall through to default handling.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final SessionModule module;

    SearchKeyListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
