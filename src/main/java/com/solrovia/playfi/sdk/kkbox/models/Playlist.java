package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUpdatedAt;
    private String mTitle;
    private String mId;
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

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
