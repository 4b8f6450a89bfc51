/*
 * Wraps the artist array of one service answer. The array is null until setArtists runs, and the
 * same reference is handed back.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class ArtistDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Artist[] mArtists;

    public Artist[] getArtists() {
        return mArtists;
    }

    public void setArtists(Artist[] artists) {
        mArtists = artists;
    }
}
