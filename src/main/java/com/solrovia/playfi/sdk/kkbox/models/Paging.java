/*
 * Plain serializable holder for where one page sits in a longer list: the offset it starts at, how
 * many entries it may hold, and a next-page link as a string. The two ints start at 0 and the link
 * at null.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mOffset;
    private int mLimit;
    private String mNext;

    public int getLimit() {
        return mLimit;
    }

    public String getNext() {
        return mNext;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }
}
