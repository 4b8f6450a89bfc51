package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;

/**
 * Click listener attached to the cancel button on the create playlist dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final AddToPlaylistDialogFragment dialog;

    CancelClickListener(AddToPlaylistDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared so the next create dialog opens empty instead of with a name restored from saved
        // state.
        this.dialog.pendingPlaylistName = "";
    }
}
