/*
 * Handles keys on the dialog: it consumes an unrepeated search key press, and dismisses the dialog
 * on a back key event other than a press-down.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener2 implements DialogInterface.OnKeyListener {

    final LocationDialogFragment owner;

    DialogKeyListener2(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            // A back press-down falls through to return false, so only the release dismisses here.
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
