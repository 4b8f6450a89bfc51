/*
 * Orders track search results from getMediaItems by track name using compareTo, after null and
 * nameless tracks are filtered out.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackNameComparator2 implements Comparator<GooglePlayTrack> {

    final GooglePlayMusicApi api;

    TrackNameComparator2(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
