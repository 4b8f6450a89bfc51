/*
 * Sorts genres by name with compareTo for getGenres, which first filters out null genres and
 * genres whose name is null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.Comparator;

class GenreNameComparator implements Comparator<GooglePlayGenre> {

    final GooglePlayMusicApi api;

    GenreNameComparator(GooglePlayMusicApi api_) {
        api = api_;
    }

    @Override
    public int compare(GooglePlayGenre lhs, GooglePlayGenre rhs) {
        return lhs.getGenreName().compareTo(rhs.getGenreName());
    }
}
