/*
 * Dialog click handler that starts a rename task only when the typed text is non-empty and differs
 * from the owner's current name; otherwise the click does nothing.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * {@link DialogInterface.OnClickListener} that initiates a playlist rename task
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;
    final EditText editText;

    RenameConfirmListener(PlaylistActionFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Rename playlist
        if (editText.getText().toString().length() > 0 && !editText.getText().toString().equals(owner.playlistName)) {
            // The owner's name is blanked before the task starts, and the task gets the typed
            // text, the UUID and the ETag.
            owner.playlistName = "";
            owner.new RenamePlaylistTask(editText.getText().toString(), owner.playlistUuid, owner.playlistETag).execute();
        }
    }
}
