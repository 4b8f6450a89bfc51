/*
 * Holds one artist bound by Gson from the API's JSON keys. Getters cover all five fields, and
 * setters cover only some of them.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A Deezer artist, as the API's JSON names it.
 */
public class Artist implements Serializable {

    /**
     * A fixed id keeps stored artists readable by Java serialization across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long artistId;
    @SerializedName("name")
    private String artistName;
    @SerializedName("picture")
    private String thumbnailUrl;
    /**
     * The album count from nb_album; it stays 0 when the JSON leaves it out, because an absent int
     * keeps its default.
     */
    @SerializedName("nb_album")
    private int artistNoOfAlbums;
    /**
     * The radio flag is false when the key is absent, so a missing value reads as no radio.
     */
    @SerializedName("radio")
    private boolean artistRadioAvailable;

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getArtistNoOfAlbums() {
        return artistNoOfAlbums;
    }

    public boolean isArtistRadioAvailable() {
        return artistRadioAvailable;
    }

    /**
     * Only id, name and picture have setters; the album count and radio flag come only from JSON.
     */
    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
