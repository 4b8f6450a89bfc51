/*
 * Key listener for a dialog, built with the artist tracks fragment it serves. onKey tells Android
 * whether the key was consumed: true stops the dialog's own key handling, and false leaves the key
 * to the dialog.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener2 implements DialogInterface.OnKeyListener {

    final GooglePlayMusicArtistTracksFragment host;

    DialogKeyListener2(GooglePlayMusicArtistTracksFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

        if ((keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH)) {
            return true;
        }

        return false;
    }
}
