/*
 * Holds one category's id, title and Image array as plain fields, each null until its setter runs.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mTitle;
    private Image[] mImages;

    public String getId() {
        return mId;
    }

    public Image[] getImages() {
        return mImages;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Keeps the caller's array, not a copy, so later edits to it change this category's images.
     */
    public void setImages(Image[] images) {
        mImages = images;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
