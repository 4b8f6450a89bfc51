/*
 * Key handler for the non-cancelable name dialog. It consumes the first press of the search key
 * and makes back close the dialog and clear the draft.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CreatePlaylistKeyListener implements DialogInterface.OnKeyListener {

    final AddToPlaylistFragment fragment;

    CreatePlaylistKeyListener(AddToPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) return true;
        // Back acts on every event except ACTION_DOWN, which is normally the release, and returns
        // true so nothing else handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            fragment.playlistNameDraft = "";
            return true;
        }
        return false;
    }

}
