/*
 * Dialog key listener that consumes the first press of the search key and lets every other key,
 * including repeats of search, through.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlockListener implements DialogInterface.OnKeyListener {
    final PlayFiGroupsFragment HOST;
    SearchKeyBlockListener(PlayFiGroupsFragment host) {
        HOST = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true stops the dialog from handling the key; returning false leaves the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
