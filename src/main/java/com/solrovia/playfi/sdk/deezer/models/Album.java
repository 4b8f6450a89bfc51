/*
 * Holds one album as Gson fills it from the API's JSON, each field bound by its @SerializedName
 * key rather than by the field name. Getters read every field, and a few setters let other code
 * build an album by hand.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A Deezer album, as the API's JSON names it.
 */
public class Album implements Serializable {

    /**
     * Keeping this fixed lets stored albums be read back by Java serialization after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long albumId;
    @SerializedName("title")
    private String albumTitle;
    /**
     * The key cover feeds thumbnailUrl, while cover_medium feeds albumCover, so getAlbumCover
     * returns the medium image and not the plain cover.
     */
    @SerializedName("cover")
    private String thumbnailUrl;
    @SerializedName("cover_medium")
    private String albumCover;
    @SerializedName("cover_big")
    private String coverBig;
    /**
     * Nested artist object; stays null when the JSON has no artist key.
     */
    @SerializedName("artist")
    private Artist albumsArtist;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public Artist getAlbumsArtist() {
        return albumsArtist;
    }

    /**
     * Setters exist only for id, title, big cover and artist; the thumbnail and medium cover come
     * only from JSON.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public void setAlbumsArtist(Artist albumsArtist) {
        this.albumsArtist = albumsArtist;
    }
}
