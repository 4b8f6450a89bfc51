/*
 * On OK, starts RenamePlaylistTask only when the typed text is non-empty and differs from the
 * fragment's playlistName. For example, when playlistName is "Mix", typing "Mix" or "" starts
 * nothing.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Click listener responsible for launching the rename playlist task.
 *
 */
class RenamePlaylistListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialogFragment dialog;
    final EditText input;

    RenamePlaylistListener(PlaylistEditDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rename Playlist
        if (input.getText().toString().length() > 0 && !input.getText().toString().equals(this.dialog.playlistName)) {
            // playlistName is cleared before the task starts.
            this.dialog.playlistName = "";
            this.dialog.new RenamePlaylistTask(input.getText().toString(), this.dialog.playlistId).execute();
        }
    }
}
