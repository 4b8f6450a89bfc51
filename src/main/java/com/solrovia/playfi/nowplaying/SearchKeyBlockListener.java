package com.solrovia.playfi.nowplaying;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Blocks the search key on the progress dialog.
 */
class SearchKeyBlockListener implements DialogInterface.OnKeyListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    SearchKeyBlockListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Only the search key is swallowed; every other key
        // reaches the dialog's normal handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
