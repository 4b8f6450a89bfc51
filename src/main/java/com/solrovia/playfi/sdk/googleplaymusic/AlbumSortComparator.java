/*
 * Orders albums by title via compareTo; a null title on the left-hand album would throw
 * NullPointerException, so getAlbumsByArtist drops untitled albums before sorting.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class AlbumSortComparator implements Comparator<GooglePlayAlbum> {

    final GooglePlayMusicApi api;

    AlbumSortComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayAlbum lhs, GooglePlayAlbum rhs) {
        return lhs.getAlbumTitle().compareTo(rhs.getAlbumTitle());
    }
}
