package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private Artist mArtist;
    private Image[] mImages;
    private String mName;
    private String[] mAvailableTerritories;

    public Artist getArtist() {
        return mArtist;
    }

    public String[] getAvailableTerritories() {
        return mAvailableTerritories;
    }

    public String getId() {
        return mId;
    }

    public Image[] getImages() {
        return mImages;
    }

    public String getName() {
        return mName;
    }
}
