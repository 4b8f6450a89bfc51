package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * Constructs a {@link DismissListener} with the given owner.
     * @param owner the {@link PlaylistActionDialogFragment} associated with this listener.
     */
    DismissListener(PlaylistActionDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Does nothing on click. Unlike CancelClickListener2, it leaves playlistName untouched.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
