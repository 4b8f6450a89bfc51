package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlaylistDialogKeyListener implements DialogInterface.OnKeyListener {

    final GooglePlayPlaylistTracksFragment owner;

    PlaylistDialogKeyListener(GooglePlayPlaylistTracksFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {

        // Back and Search are consumed, so the dialog is neither left nor searched while it
        // shows; every other key keeps the dialog's default handling.
        return ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH));
    }
}
