package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class SearchDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrackDataSet mTrackDataSet;
    private ArtistDataSet mArtistDataSet;
    private AlbumDataSet mAlbumDataSet;
    private PlaylistDataSet mPlaylistDataSet;

    public AlbumDataSet getAlbumDataSet() {
        return mAlbumDataSet;
    }

    public ArtistDataSet getArtistDataSet() {
        return mArtistDataSet;
    }

    public PlaylistDataSet getPlaylistDataSet() {
        return mPlaylistDataSet;
    }

    public TrackDataSet getTrackDataSet() {
        return mTrackDataSet;
    }
}
