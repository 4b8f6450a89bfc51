/*
 * Orders artists by name through compareTo; getArtists sorts with it after removing null artists
 * and artists whose name is null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class ArtistListComparator implements Comparator<GooglePlayArtist> {

    final GooglePlayMusicApi api;

    ArtistListComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayArtist lhs, GooglePlayArtist rhs) {
        return lhs.getArtistName().compareTo(rhs.getArtistName());
    }
}
