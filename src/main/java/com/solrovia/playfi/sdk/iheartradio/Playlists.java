/*
 * Holds one playlist entry as five string properties (name, id, user id, description and image
 * URL), each read and written through a plain getter and setter with no checks or conversion.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Playlists implements Serializable {

    /**
     * Java serialization compares this value when reading an object back, so keeping it fixed lets
     * stored copies load while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String mName;
    private String mId;
    private String mUserId;
    private String mDescription;
    private String mImageUrl;

    public String getDescription() {
        return mDescription;
    }

    public String getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
