/*
 * Dialog key listener that consumes only the first search-key event, where the repeat count is
 * zero; any other key, and repeated search events, return false.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyDialogListener implements DialogInterface.OnKeyListener {

    final LineInSetupFragment owner;

    SearchKeyDialogListener(LineInSetupFragment owner) {
        this.owner =  owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH &&
                event.getRepeatCount() == 0;
    }
}
