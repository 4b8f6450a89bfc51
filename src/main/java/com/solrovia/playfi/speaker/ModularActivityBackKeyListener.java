/*
 * Key listener for the activity's dialogs: the first search press is consumed, and back dismisses
 * the dialog and is consumed too.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModularActivityBackKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ModularActivityBackKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Repeat events of a held search key return false, as does every key other than search and
        // back.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
