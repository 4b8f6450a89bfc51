/*
 * Key listener for a playlist dialog. It consumes the first search press, and on release of back
 * it shows the create-playlist dialog and dismisses the current one.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelKeyListener implements DialogInterface.OnKeyListener {

    final PlaylistDialogs dialog;

    CancelKeyListener(PlaylistDialogs dialog){
        this.dialog = dialog;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN){

            this.dialog.showCreatePlaylistDialog();

            dialog.dismiss();
            return true;
        }
        // Other keys and repeated search presses return false and get normal dialog handling.
        return false;
    }
}
