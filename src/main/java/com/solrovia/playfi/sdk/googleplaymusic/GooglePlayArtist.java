package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * An artist of the user's library; its art is that of one of its albums, set by the API layer.
 */
public class GooglePlayArtist implements AlbumArtResult, Serializable {

    private String artistName;
    private String albumArtUrl;

    public GooglePlayArtist() {
    }

    public GooglePlayArtist(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.albumArtUrl = albumArtUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return albumArtUrl;
    }
}
