package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for the search key. Used to prevent user from dismissing dialog using the search key
 */
class MenuKeyBlockListener implements DialogInterface.OnKeyListener {
    final SongsOfAPlaylistFragment fragment;

    MenuKeyBlockListener(SongsOfAPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // prevent the dialog from being dismissed by the search button.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            // Only the first search press is consumed. Repeats and every other key, including
            // back, return false so the dialog handles them.
            return true;
        }
        return false;
    }
}
