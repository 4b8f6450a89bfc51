/*
 * Groups an array of podcasts with a category id, a category name and a podcast count, all filled
 * through setters.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class PodcastDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mPodcastsCount;
    private int mCategoryId;
    private String mCategoryName;
    /**
     * The setter stores the caller's array itself and the getter returns that same reference, so
     * later changes to the array show through getPodcasts.
     */
    private Podcast[] mPodcasts;

    public Podcast[] getPodcasts() {
        return mPodcasts;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public void setPodcast(Podcast[] podcasts) {
        mPodcasts = podcasts;
    }

    public void setPodcastsCount(int podcastsCount) {
        mPodcastsCount = podcastsCount;
    }
}
