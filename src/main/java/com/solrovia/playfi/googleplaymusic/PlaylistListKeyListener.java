/*
 * Key listener for a dialog shown by the playlist list fragment; the boolean it returns tells the
 * dialog whether the key event was consumed, true meaning consumed.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlaylistListKeyListener implements DialogInterface.OnKeyListener {
    final GooglePlayPlaylistListFragment owner;

    PlaylistListKeyListener(GooglePlayPlaylistListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
