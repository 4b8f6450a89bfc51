/*
 * Orders the tracks getTracksByAlbum returns by name via compareTo; ties keep fetch order since
 * Collections.sort is stable.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackSortComparator implements Comparator<GooglePlayTrack> {

    final GooglePlayMusicApi api;

    TrackSortComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
