/*
 * Orders tracks by name with String.compareTo, which is case-sensitive (so "Zed" sorts before
 * "apple") and throws NullPointerException if either name is null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class TrackNameComparator implements Comparator<GooglePlayTrack> {
    final GooglePlayMusicManager2 service;

    TrackNameComparator(GooglePlayMusicManager2 service) {
        this.service = service;
    }

    @Override
    public int compare(GooglePlayTrack lhs, GooglePlayTrack rhs) {
        return lhs.getTrackName().compareTo(rhs.getTrackName());
    }
}
