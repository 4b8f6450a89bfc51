/*
 * When the delete dialog's positive button is clicked, starts the owning fragment's
 * DeletePlaylistTask for its playlistId; that task then reports the outcome by broadcast and
 * toast.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.DialogInterface;

/**
 * Listener responsible for initiating delete playlist actions.
 *
 */
class DeletePlaylistListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialogFragment dialog;

    DeletePlaylistListener(PlaylistEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Delete Playlist
        this.dialog.new DeletePlaylistTask(this.dialog.playlistId).execute();
    }
}
