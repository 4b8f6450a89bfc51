/*
 * Groups three separate favourite pages: tracks, albums and artists. Each is null until its setter
 * runs, and each is read and set on its own.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A page of the user's favourite tracks, albums and artists.
 */
public class UserFavorites implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Paging for the favourite tracks comes from this TrackDataSet's own total, limit and offset.
     */
    private TrackDataSet mTrackDataSet;
    private AlbumDataSet mAlbumDataSet;
    private ArtistDataSet mArtistDataSet;

    public TrackDataSet getTrackDataSet()
    {
        return mTrackDataSet;
    }

    public AlbumDataSet getAlbumDataSet()
    {
        return mAlbumDataSet;
    }

    public ArtistDataSet getArtistDataSet()
    {
        return mArtistDataSet;
    }

    public void setTrackDataSet(final TrackDataSet trackDataSet)
    {
        this.mTrackDataSet = trackDataSet;
    }

    public void setAlbumDataSet(final AlbumDataSet albumDataSet)
    {
        this.mAlbumDataSet = albumDataSet;
    }

    public void setArtistDataSet(final ArtistDataSet artistDataSet)
    {
        this.mArtistDataSet = artistDataSet;
    }
}
