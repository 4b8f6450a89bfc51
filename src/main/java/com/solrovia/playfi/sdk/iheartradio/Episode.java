/*
 * Serializable podcast episode with integer ids for itself and its podcast, a duration, a start
 * date, a title and a description, each with a getter and a setter.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Episode implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mEpisodeId;
    /**
     * Duration is an int while mStartDate is a long; neither is converted here, so both pass
     * through in the service's units.
     */
    private int mDuration;
    private long mStartDate;
    /**
     * Links the episode to its podcast by id only; no podcast object is held.
     */
    private int mPodcastId;
    private String mDescription;
    private String mTitle;

    public String getDescription() {
        return mDescription;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getEpisodeId() {
        return mEpisodeId;
    }

    public int getPodcastId() {
        return mPodcastId;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setEpisodeId(int episodeId) {
        mEpisodeId = episodeId;
    }

    public void setPodcastId(int podcastId) {
        mPodcastId = podcastId;
    }

    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
