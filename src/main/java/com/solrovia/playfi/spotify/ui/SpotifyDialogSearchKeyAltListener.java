/*
 * Dialog key listener that consumes the first press of the search key and passes every other key
 * on.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SpotifyDialogSearchKeyAltListener implements DialogInterface.OnKeyListener {
    final SpotifyGroupsFragment host;

    SpotifyDialogSearchKeyAltListener(SpotifyGroupsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // If the search key is pressed, then do nothing
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            // True consumes the event; repeats from a held search key have a nonzero count and
            // return false.
            return true;
        } else {
            return false;
        }
    }
}
