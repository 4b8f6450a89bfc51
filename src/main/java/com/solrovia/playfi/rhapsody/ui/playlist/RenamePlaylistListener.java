package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

class RenamePlaylistListener implements DialogInterface.OnClickListener {

    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * The {@link EditText} from which a new playlist name will be obtained.
     */
    final EditText input;

    /**
     * Constructs a {@link RenamePlaylistListener} with the given owner and edit text.
     * 
     * @param owner the {@link PlaylistActionDialogFragment} associated with this listener.
     * @param input the {@link EditText} from which a new playlist name will be obtained.
     */
    RenamePlaylistListener(PlaylistActionDialogFragment owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name, or one equal to the current name, starts no task.
        if(input.getText().toString().length() > 0
                && !input.getText().toString().equals(owner.playlistName)) {
            // The held name is cleared before the task starts, the same reset the cancel path
            // does.
            owner.playlistName = "";
            owner.new RenamePlaylistTask(input.getText().toString(), owner.playlistId).execute();
        }
    }
}
