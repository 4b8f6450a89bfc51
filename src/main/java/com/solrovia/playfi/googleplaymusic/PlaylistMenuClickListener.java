package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

/**
 * A listener for handling when a playlist menu is clicked.
 */
class PlaylistMenuClickListener implements View.OnClickListener {

    /**
     * The owning {@link GooglePlayPlaylistListFragment.PlaylistAdapter}.
     */
    final GooglePlayPlaylistListFragment.PlaylistAdapter owner;

    /**
     * The {@link GooglePlayPlaylist} that this listener belongs to.
     */
    final GooglePlayPlaylist playlist;

    /**
     * Constructor for {@link PlaylistMenuClickListener} that takes in a
     * {@link GooglePlayPlaylistListFragment.PlaylistAdapter} and a {@link GooglePlayPlaylist} as parameters.
     *
     * @param owner The owning {@link GooglePlayPlaylistListFragment.PlaylistAdapter}
     * @param playlist The {@link GooglePlayPlaylist}
     */
    PlaylistMenuClickListener(GooglePlayPlaylistListFragment.PlaylistAdapter owner, GooglePlayPlaylist playlist){
        this.owner = owner;
        this.playlist = playlist;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The clicked view is the popup anchor. PlaylistAdapter.getView builds a new listener on
        // every bind, so the playlist always matches the row.
        owner.fragment.showPlaylistMenu(v, playlist);
    }

}
