/*
 * Pairs one page's genre array with an int offset; the array is null and the offset is 0 until
 * their setters run.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * One page of genres.
 */
public class RhapsodyGenreResultSet implements Serializable {

    private static final long serialVersionUID = 3373672005119918535L;

    private RhapsodyGenre[] mGenres;
    /**
     * Stored as given; nothing here checks it against the array length or against other pages.
     */
    private int mOffset;

    public RhapsodyGenre[] getGenres() {
        return mGenres;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setGenres(RhapsodyGenre[] genres) {
        this.mGenres = genres;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }
}
