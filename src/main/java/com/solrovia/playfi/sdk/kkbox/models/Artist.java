/*
 * Holds one artist's id, name and Image array; each getter returns exactly what the matching
 * setter last stored, or null before any set.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Artist implements Serializable {

    /**
     * Fixed version number for serialization; changing it breaks reading older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;
    private Image[] mImages;

    public String getId() {
        return mId;
    }

    public Image[] getImages() {
        return mImages;
    }

    public String getName() {
        return mName;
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
