package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returning true consumes a key, so the search key's first press is swallowed and its repeats pass
 * through.
 */
class DeleteDialogKeyListener implements DialogInterface.OnKeyListener {
    final PlaylistEditFragment owner;

    DeleteDialogKeyListener(PlaylistEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the first press of the search key while the dialog is shown
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
