package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * An artist page: the artist with a page of its albums and its biography.
 */
public class ArtistDetails extends Artist implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AlbumDataSet mAlbumDataSet;
    private String mBiography;

    public AlbumDataSet getAlbumDataSet()
    {
        return mAlbumDataSet;
    }

    public String getBiography()
    {
        return mBiography;
    }

    public void setAlbumDataSet(final AlbumDataSet albumDataSet)
    {
        this.mAlbumDataSet = albumDataSet;
    }

    public void setBiography(final String biography)
    {
        this.mBiography = biography;
    }
}
