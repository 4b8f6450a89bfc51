/*
 * Key listener for a dialog owned by the album list fragment; onKey returns its key-code test as
 * the consumed flag, and false leaves the key to the dialog.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ArtistDialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayMusicAlbumListFragment owner;

    ArtistDialogKeyListener(GooglePlayMusicAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_BACK) && (keyCode == KeyEvent.KEYCODE_SEARCH));
    }
}
