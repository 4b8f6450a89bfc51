/*
 * Dialog key listener that consumes search key events that are not repeats, keeping them from the
 * dialog's own handling; other keys and repeats return false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListenerA implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    SearchKeyListenerA(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }
}
