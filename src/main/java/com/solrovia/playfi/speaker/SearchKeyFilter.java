/*
 * Dialog key listener that returns true, marking the event handled, only for a search-key event
 * whose repeat count is zero. The action is not checked, so both the down and the up event of a
 * first press match, while auto-repeats and every other key pass through.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the hardware search key.
 */
class SearchKeyFilter implements DialogInterface.OnKeyListener {

    private final ModuleFragment fragment;

    SearchKeyFilter(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
