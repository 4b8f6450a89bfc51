/*
 * Compares albums by title with compareTo; getMediaItems sorts album search results with it once
 * null and untitled albums are removed.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class AlbumTitleComparator implements Comparator<GooglePlayAlbum> {

    final GooglePlayMusicApi api;

    AlbumTitleComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayAlbum lhs, GooglePlayAlbum rhs) {
        return lhs.getAlbumTitle().compareTo(rhs.getAlbumTitle());
    }
}
