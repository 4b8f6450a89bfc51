/*
 * Forwards each changed playlist list that PlaylistDialogs reports to the playlist fragment's
 * displayPlaylists, so the screen is redrawn from the list passed in.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

import java.util.List;

class FragmentPlaylistsCallback implements PlaylistDialogs.PlaylistsCallback {

    final GooglePlayPlaylistListFragment fragment;

    FragmentPlaylistsCallback(GooglePlayPlaylistListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPlaylistsChanged(List<GooglePlayPlaylist> newList) {
        fragment.displayPlaylists(newList);
    }
}
