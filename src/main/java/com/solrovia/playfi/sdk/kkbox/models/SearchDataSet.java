/*
 * Bundles the result of one search into four separate sets: tracks, albums, artists and playlists,
 * each held by reference in its own data-set type. Nothing ties the four together or fills a
 * default, so any of them may be null and a caller must check each one before reading it.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class SearchDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrackDataSet mTrackDataSet;
    private AlbumDataSet mAlbumDataSet;
    private ArtistDataSet mArtistDataSet;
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

    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        mAlbumDataSet = albumDataSet;
    }

    public void setArtistDataSet(ArtistDataSet artistDataSet) {
        mArtistDataSet = artistDataSet;
    }

    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        mPlaylistDataSet = playlistDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        mTrackDataSet = trackDataSet;
    }
}
