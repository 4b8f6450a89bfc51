package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A page of tracks: the items with the total count, the limit and the offset of the request.
 */
public class TrackDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Track[] mItems;
    private int mTotal;
    private int mLimit;
    private int mOffset;

    public Track[] getItems()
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

    public void setItems(final Track[] items)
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

    /**
     * The number of tracks held in this page, 0 without items.
     */
    public int getItemsCount()
    {
        return mItems != null ? mItems.length : 0;
    }
}
