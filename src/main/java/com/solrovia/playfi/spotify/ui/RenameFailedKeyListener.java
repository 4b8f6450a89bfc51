/*
 * Key listener for the rename failure dialog. It reports the first search key press as handled and
 * leaves repeats and all other keys to the dialog.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RenameFailedKeyListener implements DialogInterface.OnKeyListener {

    final SpotifyGroupNameFragment fragment;

    RenameFailedKeyListener(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
