/*
 * Stops the dialog from reacting to a new search-key press, but leaves other keys and
 * auto-repeated search events unhandled.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyPressListener implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    SearchKeyPressListener(LineInSetupFragment owner) {
        this.owner =  owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH &&
                event.getRepeatCount() == 0;
    }
}
