/*
 * Wraps one array of Genre objects; the getter returns the same array reference the setter stored,
 * or null before any set.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Genre} results.
 */
public class GenreDataSet implements Serializable {
    private Genre[] mGenres;

    public GenreDataSet() {
    }

    public Genre[] getGenres() {
        return mGenres;
    }

    public void setGenres(Genre[] mGenres) {
        this.mGenres = mGenres;
    }
}
