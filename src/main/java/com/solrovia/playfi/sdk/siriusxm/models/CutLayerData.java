/*
 * Holds the song details that a cut marker carries, which Marker reaches through getCutLayerData.
 * The title, artist array and album start null, and the getters return the stored references
 * without copying.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * What a cut marker plays: title, artists and album.
 */
public class CutLayerData implements Serializable {
    private String mTitle;
    private Artist[] mArtists;
    private Album mAlbum;

    public CutLayerData() {
    }

    public String getTitle() {
        return mTitle;
    }

    public Artist[] getArtists() {
        return mArtists;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setArtists(Artist[] artists) {
        this.mArtists = artists;
    }

    public void setAlbum(Album album) {
        this.mAlbum = album;
    }
}
