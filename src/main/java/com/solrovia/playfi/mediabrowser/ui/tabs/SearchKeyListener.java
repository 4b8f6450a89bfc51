/*
 * Consumes the first Search key press in a dialog, returning true only for KEYCODE_SEARCH with a
 * repeat count of zero, so all other keys reach the dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    final PlaylistsFragment owner;

    SearchKeyListener(PlaylistsFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
