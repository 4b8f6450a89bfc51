/*
 * Dialog key handling for the activity: back dismisses the dialog, a first search press is
 * swallowed, and any other key returns false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModularActivityKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ModularActivityKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // A held search key produces repeat events with a nonzero repeat count, so those are not
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
