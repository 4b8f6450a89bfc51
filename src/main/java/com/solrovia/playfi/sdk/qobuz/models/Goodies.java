/*
 * A plain serializable bean of four strings; every setter stores its argument as given and every
 * getter returns it, so unset fields read as null.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A booklet or other extra that comes with an album.
 */
public class Goodies implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mName;
    /**
     * Stored as a plain string; no check makes it a well-formed URL.
     */
    private String mUrl;
    private String mDescription;

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }

    public void setUrl(final String url)
    {
        this.mUrl = url;
    }

    public void setDescription(final String description)
    {
        this.mDescription = description;
    }
}
