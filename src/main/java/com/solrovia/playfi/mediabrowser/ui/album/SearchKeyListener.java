package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Used as the remove-track dialog's key listener. It reads only the key code and repeat count,
 * never the fragment.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {

    final SongsOfAPlaylistFragment fragment;

    SearchKeyListener(SongsOfAPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    // swallow the first press of the search key so it does not close the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Repeated search presses and all other keys go on to
        // the dialog's default handling.
        return ((keyCode == KeyEvent.KEYCODE_SEARCH && (event.getRepeatCount() == 0)));
    }
}
