/*
 * Extends the playlist page with three groupings. The inherited playlists list and these fields
 * are separate references, so setting one does not fill the others.
 */
package com.solrovia.playfi.sdk.deezer.models;

/**
 * The user's playlists: the page of them, split into the loved-tracks playlist, the user's own and the friends' ones.
 */
public class FavoritePlaylistDataSet extends PlaylistDataSet {

    private static final long serialVersionUID = 1L;

    /**
     * A single playlist rather than a list; null until it is set.
     */
    private Playlist favoritePlaylist;
    /**
     * Null until set; no empty list is created by default.
     */
    private java.util.List<Playlist> myPlaylists;
    /**
     * Null until set, so callers must check for null before iterating.
     */
    private java.util.List<Playlist> friendsPlaylists;

    public Playlist getFavoritePlaylist() {
        return favoritePlaylist;
    }

    public java.util.List<Playlist> getMyPlaylists() {
        return myPlaylists;
    }

    public java.util.List<Playlist> getFriendsPlaylists() {
        return friendsPlaylists;
    }

    public void setFavoritePlaylist(Playlist favoritePlaylist) {
        this.favoritePlaylist = favoritePlaylist;
    }

    public void setMyPlaylists(java.util.List<Playlist> myPlaylists) {
        this.myPlaylists = myPlaylists;
    }

    public void setFriendsPlaylists(java.util.List<Playlist> friendsPlaylists) {
        this.friendsPlaylists = friendsPlaylists;
    }
}
