package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * Constructs a {@link NoOpClickListener} with the given owner.
     * 
     * @param owner the {@link PlaylistActionDialogFragment} associated with this listener.
     */
    NoOpClickListener(PlaylistActionDialogFragment owner) {
        this.owner = owner;
    }

    /**
     * Does nothing. The owner reference is kept but never read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
