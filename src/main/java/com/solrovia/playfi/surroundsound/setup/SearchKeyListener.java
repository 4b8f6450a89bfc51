package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final SurroundSetupBaseFragment2 owner;

    SearchKeyListener(SurroundSetupBaseFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first search key press is consumed. Repeats and all other keys return false and
        // get default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            // Consume the first search key press so the dialog does not handle it.
            return true;
        }

        return false;
    }
}
