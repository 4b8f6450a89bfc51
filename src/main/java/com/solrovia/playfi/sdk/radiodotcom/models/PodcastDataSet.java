/*
 * Wraps one array of Podcast objects; the getter returns the very array the setter stored, or null
 * before any set.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Podcast} results.
 */
public class PodcastDataSet implements Serializable {
    private Podcast[] mPodcasts;

    public PodcastDataSet() {
    }

    public Podcast[] getPodcasts() {
        return mPodcasts;
    }

    public void setPodcasts(Podcast[] mPodcasts) {
        this.mPodcasts = mPodcasts;
    }
}
