/*
 * Name ordering for artist search results in getMediaItems; the name filter applied there first
 * keeps lhs.getArtistName() from returning null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class ArtistNameComparator implements Comparator<GooglePlayArtist> {

    final GooglePlayMusicApi api;

    ArtistNameComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayArtist lhs, GooglePlayArtist rhs) {
        return lhs.getArtistName().compareTo(rhs.getArtistName());
    }
}
