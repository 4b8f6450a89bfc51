/*
 * Orders albums by the natural compareTo order of their titles; getAllAlbums sorts with it after
 * dropping albums whose title is null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class AlbumListComparator implements Comparator<GooglePlayAlbum> {

    final GooglePlayMusicApi api;

    AlbumListComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayAlbum lhs, GooglePlayAlbum rhs) {
        return lhs.getAlbumTitle().compareTo(rhs.getAlbumTitle());
    }
}
