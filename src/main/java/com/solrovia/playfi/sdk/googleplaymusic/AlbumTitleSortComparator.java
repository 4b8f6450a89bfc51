/*
 * Title ordering for the albums getAlbumsByGenre returns, which in turn decides which album's art
 * getArtists assigns to each artist.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class AlbumTitleSortComparator implements Comparator<GooglePlayAlbum> {

    final GooglePlayMusicApi api;

    AlbumTitleSortComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayAlbum lhs, GooglePlayAlbum rhs) {
        return lhs.getAlbumTitle().compareTo(rhs.getAlbumTitle());
    }
}
