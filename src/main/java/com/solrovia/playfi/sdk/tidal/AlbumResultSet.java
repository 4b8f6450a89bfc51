/*
 * One page of albums as plain values: the three counts are 0 and the array null until their
 * setters run, and nothing checks that they agree. The length of the array, not the limit, tells
 * how many albums this page holds.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A page of albums with its offset, limit and the total number of items.
 */
public class AlbumResultSet implements Serializable {

    private int mOffset;
    private int mLimit;
    private int mTotalNumberOfItems;
    private Album[] mAlbums;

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

    public Album[] getAlbums() {
        return mAlbums;
    }

    public void setAlbums(Album[] value) {
        mAlbums = value;
    }
}
