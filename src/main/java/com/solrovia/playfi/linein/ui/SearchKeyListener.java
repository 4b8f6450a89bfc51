/*
 * Returns true, consuming the event, only for an initial search-key press; all other keys and
 * repeats reach the dialog's normal handling.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    SearchKeyListener(final LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
