/*
 * Stores a page of contributors with the paging numbers that came with it; each field is set on
 * its own, with counts defaulting to 0 and the array to null. Whether more pages follow comes from
 * comparing offset plus the array's length with the total: offset 40 with 20 contributors and a
 * total of 75 leaves 15.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A page of contributors with its offset, limit and the total number of items.
 */
public class ContributorResultSet implements Serializable {

    private int mOffset;
    private int mLimit;
    private int mTotalNumberOfItems;
    private Contributor[] mContributors;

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

    public Contributor[] getContributors() {
        return mContributors;
    }

    public void setContributors(Contributor[] value) {
        mContributors = value;
    }
}
