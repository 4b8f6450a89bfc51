/*
 * Key listener that consumes the first search press and dismisses its dialog on back, leaving
 * other keys to the dialog.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyDismissListener implements DialogInterface.OnKeyListener {

    final PlaylistDialogs dialog;

    DialogKeyDismissListener(PlaylistDialogs dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        // The match is on repeat count, not action, so the initial back key-down already dismisses
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
