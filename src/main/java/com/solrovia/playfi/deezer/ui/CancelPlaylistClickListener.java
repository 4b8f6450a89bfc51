package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;

/**
 * This listener clears the playlist name variable when the dialog is cancelled.
 */
class CancelPlaylistClickListener implements DialogInterface.OnClickListener {

    final AddToPlaylistDialogFragment dialog;

    CancelPlaylistClickListener(AddToPlaylistDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Clears only the stored name; the text in the input field is not touched.
        dialog.playlistName = "";
    }
}
