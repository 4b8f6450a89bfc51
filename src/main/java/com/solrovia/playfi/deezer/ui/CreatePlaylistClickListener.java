package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.tasks.AddToPlaylistTask;

/**
 * This listener handles the event when the creation of a new playlist by the user is confirmed
 * through the dialog.
 */
class CreatePlaylistClickListener implements DialogInterface.OnClickListener {

    final AddToPlaylistDialogFragment dialog;
    final AppCompatEditText input;

    CreatePlaylistClickListener(AddToPlaylistDialogFragment dialog, AppCompatEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String name = input.getText().toString();
        Logger.info("temp3", "createNewPlaylistDialog - playlist name: \"" + name + "\"");

        // Nothing is created when StringUtils.isBlank returns true for the name.
        if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
            return;
        }

        // The task starts before the dialog is dismissed and pending page loads are cancelled. Any
        // exception from those follow-up steps is swallowed, and the name is then left as it was.
        new AddToPlaylistTask(name, -1L, dialog.trackName, dialog.trackId, true, dialog.getLocalBroadcastManager()).execute();
        try {
            dialogInterface.dismiss();
            dialog.cancelPageLoads();
            dialog.playlistName = "";
        } catch (Exception ex) {
            // ignore
        }
    }
}
