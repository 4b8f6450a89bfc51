package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener that consumes the search key in the rename dialog.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
    final RearChannelRenameFragment fragment;

    /**
     * Get a reference to the fragment from which the rename dialog was brought up.
     *
     * @param fragment The fragment using this instance of SearchKeyListener.
     */
    SearchKeyListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Consumes only the first press of the search key. Repeated key events return false and pass
     * through.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Block the search key while the rename dialog shows.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
