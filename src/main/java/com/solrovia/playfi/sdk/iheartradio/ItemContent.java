/*
 * Carries an item's album, title and artist text plus two identifiers as plain mutable state, with
 * one getter and one setter per field and no checks on what is stored.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class ItemContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUniqueId;
    private String mAlbumName;
    private String mTitle;
    private String mArtistName;
    /**
     * A primitive, so it reads 0 until setId runs; the string mUniqueId is kept separately and
     * neither id is derived from the other.
     */
    private int mId;

    public String getAlbumName() {
        return mAlbumName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }
}
