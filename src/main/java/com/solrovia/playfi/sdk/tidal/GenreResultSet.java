/*
 * A page of genres as the setters leave it: the ints default to 0 and the array to null, and the
 * getter returns that array itself, so editing its elements edits the page. No check relates the
 * numbers to the array.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A page of genres with its offset, limit and the total number of items.
 */
public class GenreResultSet implements Serializable {

    private int mOffset;
    private int mLimit;
    private int mTotalNumberOfItems;
    private Genre[] mGenres;

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int value) {
        mOffset = value;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int value) {
        mLimit = value;
    }

    public int getTotalNumberOfItems() {
        return mTotalNumberOfItems;
    }

    public void setTotalNumberOfItems(int value) {
        mTotalNumberOfItems = value;
    }

    public Genre[] getGenres() {
        return mGenres;
    }

    public void setGenres(Genre[] value) {
        mGenres = value;
    }
}
