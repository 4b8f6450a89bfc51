/*
 * Dialog key handler that consumes only the first search key event (repeat count 0) and lets every
 * other key, including search repeats, go to normal handling.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for the search key to stop propagation
 */
class MenuKeyListener implements DialogInterface.OnKeyListener {
    final SongsOfAPlaylistFragment fragment;

    MenuKeyListener(SongsOfAPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
    }
}
