/*
 * A plain serializable bean of three strings and one Parameters object; setters store references
 * as given, getters return them, and every field is null until set.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The subscription of a user: its id, the offer label and what it allows.
 */
public class Credential implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mLabel;
    private String mDescription;
    /**
     * The setter stores the reference itself, not a copy, and the getter hands back that same
     * reference.
     */
    private Parameters mParameters;

    public String getID()
    {
        return mID;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public Parameters getParameters()
    {
        return mParameters;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setLabel(final String label)
    {
        this.mLabel = label;
    }

    public void setDescription(final String description)
    {
        this.mDescription = description;
    }

    public void setParameters(final Parameters parameters)
    {
        this.mParameters = parameters;
    }
}
