/*
 * Album with extra source data: an array of Source objects, a separately set count and a creation
 * timestamp. mSourceCount is stored as given and not derived from the array length. Its toString
 * prints only these three fields and leaves out the inherited Album fields.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumCollection extends Album implements Serializable{

    private Source[] mSource;
    private int mSourceCount;
    private long mCreatedAt;

    public long getCreatedAt()
    {
        return mCreatedAt;
    }

    public Source[] getSource()
    {
        return mSource;
    }

    public int getSourceCount()
    {
        return mSourceCount;
    }

    public void setCreatedAt(final long createdAt)
    {
        this.mCreatedAt = createdAt;
    }

    public void setSource(final Source[] source)
    {
        this.mSource = source;
    }

    public void setSourceCount(final int sourceCount)
    {
        this.mSourceCount = sourceCount;
    }

    @Override
    public String toString() {
        return "AlbumCollection{" +
                "mSource=" + Arrays.toString(mSource) +
                ", mSourceCount=" + mSourceCount +
                ", mCreatedAt=" + mCreatedAt +
                '}';
    }
}
