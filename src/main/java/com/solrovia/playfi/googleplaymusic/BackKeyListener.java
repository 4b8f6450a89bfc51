/*
 * Key listener for a dialog shown by the songs list fragment; it consumes back and search key
 * events so back cannot dismiss that dialog.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayMusicSongsListFragment2 owner;

    BackKeyListener(GooglePlayMusicSongsListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Swallow the back and search keys while the dialog is shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
            return true;
        }
        // Other keys return false and get the dialog's default handling.
        return false;
    }
}
