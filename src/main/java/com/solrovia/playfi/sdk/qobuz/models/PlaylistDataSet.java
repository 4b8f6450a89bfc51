/*
 * Holds one page of playlists from a paged request. Total is the full result count, while items
 * holds only this page. The setters store the array reference unchanged, and the ints default to
 * 0.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A page of playlists: the items with the total count, the limit and the offset of the request.
 */
public class PlaylistDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * May be null; MultiSectionDataSet.size treats a null array and an empty one alike.
     */
    private Playlist[] mItems;
    private int mTotal;
    private int mLimit;
    private int mOffset;

    public Playlist[] getItems()
    {
        return mItems;
    }

    public int getTotal()
    {
        return mTotal;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public int getOffset()
    {
        return mOffset;
    }

    public void setItems(final Playlist[] items)
    {
        this.mItems = items;
    }

    public void setTotal(final int total)
    {
        this.mTotal = total;
    }

    public void setLimit(final int limit)
    {
        this.mLimit = limit;
    }

    public void setOffset(final int offset)
    {
        this.mOffset = offset;
    }
}
