package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

/**
 * A Comparator class to compare the names of two playlists.
 */
class PlaylistNameComparator implements Comparator<GooglePlayPlaylist> {
    final GooglePlayMusicApi library;

    PlaylistNameComparator(GooglePlayMusicApi library) {
        this.library = library;
    }

    @Override
    public int compare(GooglePlayPlaylist lhs, GooglePlayPlaylist rhs) {
        return lhs.getPlaylistName().compareTo(rhs.getPlaylistName());
    }
}
