package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The playlists of the account or of a genre.
 */
public class PlaylistDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private Playlist[] mPlaylists;

    public Playlist[] getPlaylists(){ return mPlaylists; }

    public void setPlaylists(Playlist[] playlists) { mPlaylists = playlists; }
}
