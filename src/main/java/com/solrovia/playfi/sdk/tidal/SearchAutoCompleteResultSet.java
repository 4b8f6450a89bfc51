/*
 * Groups four result sets, one per kind, each set on its own and null until set. Each nested set
 * carries its own offset, limit and total, so paging for artists, albums, tracks and playlists is
 * read from that set rather than assumed to be shared. The getters return the stored objects, not
 * copies.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * Search results of each kind for a query as it is typed.
 */
public class SearchAutoCompleteResultSet implements Serializable {

    private ArtistResultSet mArtistResultSet;
    private AlbumResultSet mAlbumResultSet;
    private TrackResultSet mTrackResultSet;
    private PlaylistResultSet mPlaylistResultSet;

    public ArtistResultSet getArtistResultSet() {
        return mArtistResultSet;
    }

    public void setArtistResultSet(ArtistResultSet value) {
        mArtistResultSet = value;
    }

    public AlbumResultSet getAlbumResultSet() {
        return mAlbumResultSet;
    }

    public void setAlbumResultSet(AlbumResultSet value) {
        mAlbumResultSet = value;
    }

    public TrackResultSet getTrackResultSet() {
        return mTrackResultSet;
    }

    public void setTrackResultSet(TrackResultSet value) {
        mTrackResultSet = value;
    }

    public PlaylistResultSet getPlaylistResultSet() {
        return mPlaylistResultSet;
    }

    public void setPlaylistResultSet(PlaylistResultSet value) {
        mPlaylistResultSet = value;
    }
}
