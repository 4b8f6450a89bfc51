/*
 * Lets back close the activity's dialog and blocks the first press of the search key; all other
 * keys go on to the dialog.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModularActivityDismissKeyListener implements DialogInterface.OnKeyListener {

    final ModularAppCompatActivity activity;

    ModularActivityDismissKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true after dismissing keeps the back event from the dialog's own key
            // handling.
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
