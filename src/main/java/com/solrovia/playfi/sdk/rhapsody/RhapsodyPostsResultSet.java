/*
 * Pairs one page's array of RhapsodyPosts with an int offset; both stay at null and 0 until set.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * One page of posts (editorial features).
 */
public class RhapsodyPostsResultSet implements Serializable {

    private static final long serialVersionUID = 3840781395505840729L;

    /**
     * Each element is a whole RhapsodyPosts object, hence the doubled plural in the accessor
     * names.
     */
    private RhapsodyPosts[] mPostses;
    private int mOffset;

    public RhapsodyPosts[] getPostses() {
        return mPostses;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setPostses(RhapsodyPosts[] postses) {
        this.mPostses = postses;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }
}
