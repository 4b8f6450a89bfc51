/*
 * Key handler for the location dialog that hides the soft keyboard on search and on back.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    final LocationDialogFragment owner;

    DialogKeyListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first search event (repeat count 0) is consumed here; auto-repeats of a held
        // key return false and go to default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            owner.hideKeyboard();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            owner.hideKeyboard();
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
