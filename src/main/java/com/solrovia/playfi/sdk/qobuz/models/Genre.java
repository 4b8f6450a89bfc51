/*
 * A plain serializable bean of three strings, each stored and returned unchanged and null until
 * set.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A genre.
 */
public class Genre implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mName;
    /**
     * Kept apart from the name; nothing here derives one from the other.
     */
    private String mSlug;

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }

    public void setSlug(final String slug)
    {
        this.mSlug = slug;
    }
}
