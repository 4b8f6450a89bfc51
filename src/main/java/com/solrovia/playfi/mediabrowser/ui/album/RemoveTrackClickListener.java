/*
 * Asks the playlist fragment to remove the track at the stored position when the OK button of its
 * remove-track confirmation dialog is clicked.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;

class RemoveTrackClickListener implements DialogInterface.OnClickListener {

    final SongsOfAPlaylistFragment fragment;
    final int position;

    RemoveTrackClickListener(SongsOfAPlaylistFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.removeFromPlaylist3(position);
    }
}
