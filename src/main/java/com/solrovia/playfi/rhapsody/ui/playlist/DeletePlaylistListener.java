package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class DeletePlaylistListener implements DialogInterface.OnClickListener {

    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * Constructs a {@link DeletePlaylistListener} with the given accompanying {@link PlaylistActionDialogFragment}.
     * 
     * @param owner The accompanying {@link PlaylistActionDialogFragment}.
     */
    DeletePlaylistListener(PlaylistActionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // playlistId is read from the owner at click time, not when the listener is built.
        owner.new DeletePlaylistTask(owner.playlistId).execute();
    }
}
