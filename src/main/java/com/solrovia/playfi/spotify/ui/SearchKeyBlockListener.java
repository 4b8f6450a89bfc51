/*
 * Dialog key listener that reports only the first press of the search key as handled, returning
 * true for KEYCODE_SEARCH with repeat count 0 and false for held repeats and all other keys.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlockListener implements DialogInterface.OnKeyListener {

    final SpotifyGroupsFragment fragment;

    SearchKeyBlockListener(SpotifyGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
