/*
 * Pairs one page's playlist array with an int offset; the array is null and the offset is 0 until
 * their setters run.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * One page of playlists.
 */
public class RhapsodyPlaylistResultSet implements Serializable {

    private static final long serialVersionUID = 6672624964784860856L;

    private RhapsodyPlaylist[] mPlaylists;
    /**
     * Stored as given; nothing here checks it against the array length or against other pages.
     */
    private int mOffset;

    public RhapsodyPlaylist[] getPlaylists() {
        return mPlaylists;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setPlaylists(RhapsodyPlaylist[] playlists) {
        this.mPlaylists = playlists;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }
}
