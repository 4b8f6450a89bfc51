/*
 * Key listener for dialogs of the album list fragment; its boolean result tells the dialog whether
 * a key press was consumed, and false leaves the default key handling in place.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayAlbumListFragment owner;

    DialogKeyListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
