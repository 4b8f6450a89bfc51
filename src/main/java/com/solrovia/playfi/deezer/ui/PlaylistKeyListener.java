package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This listener handles hard keypresses in the dialog window, for as far as it is necessary.
 */
class PlaylistKeyListener implements DialogInterface.OnKeyListener {

    final AddToPlaylistDialogFragment dialog;

    PlaylistKeyListener(AddToPlaylistDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Consumes the first search key press, and repeats fall through. Back is acted on only
        // when the key is not going down, so one press dismisses once.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (keyEvent.getRepeatCount() == 0)) {
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
            // Reset name for new playlist, if any
            dialogInterface.dismiss();

            dialog.playlistName = "";
            return true;
        }
        return false;
    }
}
