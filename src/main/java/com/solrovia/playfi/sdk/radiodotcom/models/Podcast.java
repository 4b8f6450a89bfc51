/*
 * Serializable bean holding a podcast's int ID, title, description and image string. Each field
 * stays at 0 or null until its setter runs, and the getters return the stored values without any
 * check.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * A Radio.com podcast; its episodes are fetched by its ID.
 */
public class Podcast implements Serializable {
    private int mID;
    private String mTitle;
    private String mDescription;
    /**
     * Kept as a plain string; nothing here checks that it is a usable address.
     */
    private String mImage;

    public Podcast() {
    }

    public int getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }
}
