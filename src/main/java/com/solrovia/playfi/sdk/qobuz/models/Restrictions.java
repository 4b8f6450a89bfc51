/*
 * Pairs a track name with the restriction codes reported for it. The codes array may be null or
 * empty and is stored by reference, as given.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The restrictions met while preparing a track, for the session listener.
 */
public class Restrictions implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mTrackName;
    /**
     * Each entry wraps one code string, such as "UserUncredentialed"; duplicates are not filtered
     * out.
     */
    private RestrictionsCode[] mRestrictionsCodes;

    public String getTrackName()
    {
        return mTrackName;
    }

    public RestrictionsCode[] getRestrictionsCodes()
    {
        return mRestrictionsCodes;
    }

    public void setTrackName(final String trackName)
    {
        this.mTrackName = trackName;
    }

    public void setRestrictionsCodes(final RestrictionsCode[] restrictionsCodes)
    {
        this.mRestrictionsCodes = restrictionsCodes;
    }
}
