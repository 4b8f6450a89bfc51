/*
 * Groups purchased albums and purchased tracks as two separate data sets. Each starts null and is
 * set on its own, and the track page carries its own total, limit and offset.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A page of the user's purchased albums and tracks.
 */
public class UserPurchases implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AlbumDataSet mAlbumDataSet;
    private TrackDataSet mTrackDataSet;

    public AlbumDataSet getAlbumDataSet()
    {
        return mAlbumDataSet;
    }

    public TrackDataSet getTrackDataSet()
    {
        return mTrackDataSet;
    }

    public void setAlbumDataSet(final AlbumDataSet albumDataSet)
    {
        this.mAlbumDataSet = albumDataSet;
    }

    public void setTrackDataSet(final TrackDataSet trackDataSet)
    {
        this.mTrackDataSet = trackDataSet;
    }
}
