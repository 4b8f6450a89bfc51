package com.solrovia.playfi;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>
 * This OnKeyListener implementation dismisses an alert dialog on the back key
 * and swallows the search key.
 * </p>
 *
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {

    final PlayfiErrorDialogFragment owner;

    DialogKeyListener(PlayfiErrorDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key, so search does nothing. Back has to dismiss explicitly
        // because the dialog is built non-cancelable.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
