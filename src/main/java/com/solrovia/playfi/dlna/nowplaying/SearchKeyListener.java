package com.solrovia.playfi.dlna.nowplaying;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key so the dialog does not pass it on.
 *
 */

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final DlnaNowPlayingQueueFragment fragment;

    SearchKeyListener(DlnaNowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes search key events whose repeat count is 0, which covers both the press and the
        // release. Repeats and all other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
