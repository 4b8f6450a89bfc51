/*
 * A plain serializable bean; setters store values as given and getters return them, so unset
 * strings read as null and the award time as 0.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A press award an album received.
 */
public class Award implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mName;
    /**
     * A long whose unit and epoch this class does not fix; it is stored and returned unchanged.
     */
    private long mAwardedAt;

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public long getAwardedAt()
    {
        return mAwardedAt;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }

    public void setAwardedAt(final long awardedAt)
    {
        this.mAwardedAt = awardedAt;
    }
}
