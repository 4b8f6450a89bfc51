/*
 * Key filter for a dialog: it reports the first search-key press as handled so the dialog ignores
 * it, and returns false for every other key and for repeats.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NothingFoundKeyListener implements DialogInterface.OnKeyListener {
    final SetupNothingFoundToSetupActivity activity;

    NothingFoundKeyListener(SetupNothingFoundToSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else return false;
    }
}
