package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A playlist of the user. The API gives it no art, so its thumbnail URL stays null unless set.
 */
public class GooglePlayPlaylist implements AlbumArtResult, Serializable {

    private String playlistId;
    private String playlistName;
    private String albumArtUrl;

    public GooglePlayPlaylist() {
    }

    public GooglePlayPlaylist(String playlistId, String playlistName) {
        this.playlistId = playlistId;
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.albumArtUrl = albumArtUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return albumArtUrl;
    }
}
