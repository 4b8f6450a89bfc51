/*
 * Track-name ordering used by getAllTracks; equal names keep their fetch order because
 * Collections.sort is stable.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackListComparator implements Comparator<GooglePlayTrack> {

    final GooglePlayMusicApi api;

    TrackListComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
