/*
 * Groups the query text with four independent result pages, each null until it is set.
 * MultiSectionDataSet.size checks each page for null before reading its items and counts one
 * section for each non-empty page.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The result of a search: one page each of tracks, albums, artists and playlists.
 */
public class SearchDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here ties it to what the pages contain.
     */
    private String mQuery;
    private TrackDataSet mTrackDataSet;
    private AlbumDataSet mAlbumDataSet;
    private ArtistDataSet mArtistDataSet;
    private PlaylistDataSet mPlaylistDataSet;

    public String getQuery()
    {
        return mQuery;
    }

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

    public PlaylistDataSet getPlaylistDataSet()
    {
        return mPlaylistDataSet;
    }

    public void setQuery(final String query)
    {
        this.mQuery = query;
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

    public void setPlaylistDataSet(final PlaylistDataSet playlistDataSet)
    {
        this.mPlaylistDataSet = playlistDataSet;
    }
}
