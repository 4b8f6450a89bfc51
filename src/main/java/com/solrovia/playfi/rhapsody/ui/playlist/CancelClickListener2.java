package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * Constructs a {@link CancelClickListener2} with the given owner.
     * @param owner the {@link PlaylistActionDialogFragment} associated with this listener.
     */
    CancelClickListener2(PlaylistActionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling clears the owner's held playlist name, matching the reset done before a
        // rename task starts.
        owner.playlistName = "";
    }
}
