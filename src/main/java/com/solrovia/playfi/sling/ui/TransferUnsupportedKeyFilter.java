/*
 * Key listener that consumes only a fresh search key press, and returns false for held repeats and
 * for other keys.
 */
package com.solrovia.playfi.sling.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class TransferUnsupportedKeyFilter implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
