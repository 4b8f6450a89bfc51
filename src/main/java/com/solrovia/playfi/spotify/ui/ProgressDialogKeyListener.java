/*
 * Key listener for the rename progress dialog. It consumes only the first press of the search key,
 * and every other key, including search repeats, falls through.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final SpotifyGroupNameFragment fragment;

    ProgressDialogKeyListener(final SpotifyGroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
