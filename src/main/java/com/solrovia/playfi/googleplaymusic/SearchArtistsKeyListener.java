/*
 * Key listener for a dialog shown by the artist search fragment; the boolean it returns tells the
 * dialog whether the key event was consumed, true meaning consumed.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchArtistsKeyListener implements DialogInterface.OnKeyListener {
    final GooglePlayMusicSearchArtistsListFragment owner;

    SearchArtistsKeyListener(GooglePlayMusicSearchArtistsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_SEARCH);
    }
}
