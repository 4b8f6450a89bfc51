/*
 * Serializable record of one artist, holding an integer id, a name and a link, each read through a
 * getter.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Artist implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until setArtistId is called.
     */
    private int mArtistId;
    private String mArtistName;
    private String mLink;

    public int getArtistId() {
        return mArtistId;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public String getLink() {
        return mLink;
    }

    public void setArtistId(int artistId) {
        mArtistId = artistId;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }
}
