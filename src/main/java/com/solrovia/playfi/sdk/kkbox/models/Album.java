/*
 * Holds one album as plain getter and setter pairs, linking to an Artist and an array of Image
 * objects, and is Serializable so it can pass through Java object serialization together with
 * those linked objects.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Album implements Serializable {

    /**
     * Kept fixed at 1 so serialized forms stay readable; changing it makes earlier serialized
     * albums fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;
    private Artist mArtist;
    private Image[] mImages;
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

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public void setAvailableTerritories(String[] availableTerritories) {
        mAvailableTerritories = availableTerritories;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImages(Image[] images) {
        mImages = images;
    }

    public void setName(String name) {
        mName = name;
    }
}
