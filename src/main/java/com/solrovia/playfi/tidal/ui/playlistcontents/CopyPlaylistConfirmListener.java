/*
 * Dialog click handler that, whichever button is pressed, starts a track removal task on the
 * owning fragment, using the playlist and track fields that fragment holds.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that initiates a {@link PlaylistActionFragment.RemoveTrackTask}
 */
class CopyPlaylistConfirmListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;

    CopyPlaylistConfirmListener(PlaylistActionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The fields are read at click time, so the owner must already hold the chosen track and
        // the playlist's current ETag.
        owner.new RemoveTrackTask(owner.playlistUuid, owner.trackId, owner.trackPosition, owner.trackName, owner.playlistETag).execute();
    }
}
