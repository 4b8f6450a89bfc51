/*
 * Serializable record of one station: id, name, category, a favourite flag and its images. Values
 * are stored and returned as set. The images array is kept by reference rather than copied, and
 * the favourite flag starts false until setFavorite changes it.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Station implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;
    private String mCategory;
    /**
     * Read through isFavorite and written through setFavorite, following the boolean getter naming
     * rather than the field name.
     */
    private boolean mbFavorite;
    private Image[] mImages;

    public String getCategory() {
        return mCategory;
    }

    public boolean isFavorite() {
        return mbFavorite;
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

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setFavorite(boolean favorite) {
        mbFavorite = favorite;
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
