/*
 * Plain value object for a library album. The four-argument constructor sets every field, while
 * the no-argument one leaves them all null. getThumbnailUrl answers the AlbumArtResult contract
 * with the album art URL.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * An album of the user's library, as the native library returns it.
 */
public class GooglePlayAlbum implements AlbumArtResult, Serializable {

    private String albumTitle;
    private String artistName;
    private String albumArtUrl;
    private String genreName;

    public GooglePlayAlbum() {
    }

    public GooglePlayAlbum(String albumTitle, String artistName, String albumArtUrl, String genreName) {
        this.albumTitle = albumTitle;
        this.artistName = artistName;
        this.albumArtUrl = albumArtUrl;
        this.genreName = genreName;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getGenreName() {
        return genreName;
    }

    /**
     * Same value as getAlbumArtUrl; nothing else backs the thumbnail.
     */
    @Override
    public String getThumbnailUrl() {
        return albumArtUrl;
    }
}
