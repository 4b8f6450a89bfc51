/*
 * A plain serializable bean of three strings; each setter stores its argument as given and each
 * getter returns it, so unset fields read as null.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * One suggestion while typing a search, or one entry of the search history.
 */
public class AutoComplete implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mLabel;
    /**
     * No check limits the value stored here; any string, or null, is accepted.
     */
    private String mType;

    public String getID()
    {
        return mID;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getType()
    {
        return mType;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setLabel(final String label)
    {
        this.mLabel = label;
    }

    public void setType(final String type)
    {
        this.mType = type;
    }
}
