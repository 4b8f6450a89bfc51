/*
 * Holds one page of playlists and its paging counts with no validation. A page built without
 * setters reports offset, limit and total of 0 and a null array, so the array needs a null test
 * before its length is read.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A page of playlists with its offset, limit and the total number of items.
 */
public class PlaylistResultSet implements Serializable {

    private int mOffset;
    private int mLimit;
    private int mTotalNumberOfItems;
    private Playlist[] mPlaylists;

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

    public Playlist[] getPlaylists() {
        return mPlaylists;
    }

    public void setPlaylists(Playlist[] value) {
        mPlaylists = value;
    }
}
