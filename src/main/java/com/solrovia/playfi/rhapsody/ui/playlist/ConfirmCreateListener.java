package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class ConfirmCreateListener implements DialogInterface.OnClickListener {

    /**
     * The PlaylistActionDialogFragment associated with this listener.
     */
    final PlaylistActionDialogFragment owner;

    /**
     * Constructs a {@link ConfirmCreateListener} with the given {@link PlaylistActionDialogFragment}.
     * 
     * @param owner the {@link PlaylistActionDialogFragment} associated with this listener.
     */
    ConfirmCreateListener(PlaylistActionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming starts removal of one track, whatever the class name suggests. The owner's
        // fields are read at click time, so they must be set before the button is pressed.
        owner.new AddTrackToPlaylistTask(owner.playlistId,
                                  owner.trackId,
                                  owner.trackPosition,
                                  owner.trackName,
                                  owner.getLocalBroadcastManager()).execute();
    }
}
