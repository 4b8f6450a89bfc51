/*
 * Consumes the first search key event and closes the dialog on back, returning true for both;
 * every other key event returns false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModularActivitySearchKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ModularActivitySearchKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event's action is not checked, so both the down and the up event of a back press
            // reach dismiss.
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
