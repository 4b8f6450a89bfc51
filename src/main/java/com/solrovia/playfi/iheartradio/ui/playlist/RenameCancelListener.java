/*
 * Clicking Cancel in the rename dialog resets the fragment's playlistName to an empty string, and
 * the dialog closes with no rename request sent.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.DialogInterface;

/**
 *  Click listener responsible for canceling playlist rename.
 *
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialogFragment dialog;

    RenameCancelListener(PlaylistEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.playlistName = "";
    }
}
