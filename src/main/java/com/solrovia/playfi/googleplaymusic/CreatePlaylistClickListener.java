package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solrovia.playfi.Logger;

/**
 * Confirms the create-playlist dialog using the name typed in nameInput.
 */
class CreatePlaylistClickListener implements DialogInterface.OnClickListener{

    final EditText nameInput;
    final PlaylistDialogs dialog;

    CreatePlaylistClickListener(PlaylistDialogs dialog, EditText nameInput){
        this.dialog = dialog;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Retrieve the playlist name
        String playlistName = nameInput.getText().toString();
        // The quotes in the log make leading or trailing spaces in the name visible.
        Logger.info("temp3", "createNewPlaylistDialog - playlist name: \"" + playlistName + "\"");

        //If the playlist name is invalid, show the name error
        if(org.apache.commons.lang3.StringUtils.isBlank(playlistName)){
            // The dialog stays open so the name can be corrected.
            this.dialog.showPlaylistNameError(false);
        }
        else {
            //Otherwise dismiss the dialog and start the create playlist task
            this.dialog.chooserDialog.dismiss();
            // A new task instance is needed for every creation, because an AsyncTask can run only
            // once.
            this.dialog.createTask = this.dialog.new CreatePlaylistTask();
            this.dialog.createTask.execute(playlistName);
        }
    }
}
