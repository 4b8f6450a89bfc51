/*
 * Dialog click handler that, whichever button is pressed, starts a playlist deletion task on the
 * owning fragment, passing the playlist UUID and ETag the fragment holds at that moment.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that initiates a {@link PlaylistActionFragment.DeletePlaylistTask}
 */
class DeletePlaylistConfirmListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;

    DeletePlaylistConfirmListener(PlaylistActionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Delete playlist
        owner.new DeletePlaylistTask(owner.playlistUuid, owner.playlistETag).execute();
    }
}
