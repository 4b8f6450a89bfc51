/*
 * Holds one podcast entry as four text properties and an integer identifier, each set and read
 * through plain accessors with no validation.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Podcast implements Serializable {

    /**
     * Kept fixed so serialized copies stay readable across builds whose fields still match.
     */
    private static final long serialVersionUID = 1L;

    private String mImage;
    private String mSubtitle;
    /**
     * Reads 0 until setPodcastId is called, so an unset id cannot be told apart from an id of 0.
     */
    private int mPodcastId;
    private String mDescription;
    private String mTitle;

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public int getPodcastId() {
        return mPodcastId;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setPodcastId(int podcastId) {
        mPodcastId = podcastId;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
