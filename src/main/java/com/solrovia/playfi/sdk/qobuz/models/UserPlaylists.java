/*
 * Pairs a user with one page of that user's playlists; both fields start null and are stored by
 * reference through their setters.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A page of the user's playlists.
 */
public class UserPlaylists implements Serializable
{
    private static final long serialVersionUID = 1L;

    private UserDetails mUser;
    private PlaylistDataSet mPlaylistDataSet;

    public UserDetails getUser()
    {
        return mUser;
    }

    public PlaylistDataSet getPlaylistDataSet()
    {
        return mPlaylistDataSet;
    }

    public void setUser(final UserDetails user)
    {
        this.mUser = user;
    }

    public void setPlaylistDataSet(final PlaylistDataSet playlistDataSet)
    {
        this.mPlaylistDataSet = playlistDataSet;
    }
}
