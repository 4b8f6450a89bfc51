/*
 * Sorts getTracksByArtist results by track name through compareTo, after null tracks and tracks
 * with a null name are removed.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackNameSortComparator implements Comparator<GooglePlayTrack> {

    final GooglePlayMusicApi api;

    TrackNameSortComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
