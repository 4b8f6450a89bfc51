/*
 * Holds a playlist owner's id and name as a plain serializable bean that Playlist refers to
 * through its owner field; both values start null.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The user who owns a playlist.
 */
public class Owner implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mName;

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }
}
