/*
 * Swallows the first search-key event of a press so the dialog ignores it; repeats and other keys
 * pass on.
 */
package com.solrovia.playfi.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MenuKeyIgnoreListener2 implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }
}
