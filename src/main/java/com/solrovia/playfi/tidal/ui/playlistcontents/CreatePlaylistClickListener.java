package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solrovia.playfi.Logger;

/**
 * Click listener attached to the create button on the create playlist dialog.
 */
class CreatePlaylistClickListener implements DialogInterface.OnClickListener {
    final AddToPlaylistDialogFragment dialog;
    final EditText editText;

    CreatePlaylistClickListener(AddToPlaylistDialogFragment dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String playlistName = editText.getText().toString();
        Logger.info("temp3", "createNewPlaylistDialog - playlist name: \"" + playlistName + "\"");
        // Only a name accepted by StringUtils.isNotBlank starts the task. Otherwise nothing here runs and the
        // pending name is kept.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(playlistName)) {
            // An empty uuid with createNew true makes the task create the playlist first and take
            // its uuid from the result.
            this.dialog.new AddTrackToPlaylistTask("", playlistName, true).execute();
            dialog.dismiss();
            this.dialog.cancelPageLoads();
            // Cleared so a later create dialog does not prefill the name just used.
            this.dialog.pendingPlaylistName = "";
        }
    }
}
