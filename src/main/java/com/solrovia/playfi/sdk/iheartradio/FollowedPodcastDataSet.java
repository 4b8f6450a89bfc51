/*
 * Wraps the followed podcasts of one answer. getPodcasts returns null until setPodcasts stores an
 * array, then returns that same array.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class FollowedPodcastDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Podcast[] mPodcasts;

    public Podcast[] getPodcasts() {
        return mPodcasts;
    }

    public void setPodcasts(Podcast[] podcasts) {
        mPodcasts = podcasts;
    }
}
