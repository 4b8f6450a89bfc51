/*
 * Holds one page of a track listing as plain mutable properties with no checks between them. Ints
 * stay 0 and references null until set. The getters return the stored array and strings
 * themselves, so callers share the tracks array rather than a copy.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A page of tracks with its offset, limit and the total number of items.
 */
public class TrackResultSet implements Serializable {

    private int mOffset;
    private int mLimit;
    private int mTotalNumberOfItems;
    private Track[] mTracks;
    private String mETag;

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

    public Track[] getTracks() {
        return mTracks;
    }

    public void setTracks(Track[] value) {
        mTracks = value;
    }

    public String getETag() {
        return mETag;
    }

    public void setEtag(String value) {
        mETag = value;
    }
}
