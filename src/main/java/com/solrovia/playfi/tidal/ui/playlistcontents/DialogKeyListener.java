/*
 * Handles keys on the non-cancelable create-playlist dialog: it swallows the first press of the
 * search key and turns the back key's release into a dismiss that also clears the fragment's
 * pending name.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listens for key events on parent dialog.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AddToPlaylistDialogFragment dialog;

    DialogKeyListener(AddToPlaylistDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Consume the search key.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release dismisses; the back key's down event falls through and returns
            // false.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                dialogInterface.dismiss();
                dialog.pendingPlaylistName = "";
                return true;
            }
        }
        return false;
    }
}
