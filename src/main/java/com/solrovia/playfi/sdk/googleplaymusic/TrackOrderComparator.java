/*
 * Orders getTracksByPlaylist results purely by track name via compareTo, so they come out in name
 * order rather than fetch order.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackOrderComparator implements Comparator<GooglePlayTrack> {

    final GooglePlayMusicApi api;

    TrackOrderComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
