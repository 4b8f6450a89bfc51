/*
 * Key listener for the rename wait dialog: it consumes the first press of the search key, while
 * repeats and every other key pass through unhandled.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    SearchKeyBlocker(final RenameChooseFragment owner) {
        this.owner = owner;
    }

    final RenameChooseFragment owner;

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
