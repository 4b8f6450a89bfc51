/*
 * Wraps an array of episodes that is null until setEpisodes runs; the array reference is stored
 * and returned unchanged.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Episode} results.
 */
public class EpisodeDataSet implements Serializable {
    private Episode[] mEpisodes;

    public EpisodeDataSet() {
    }

    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    public void setEpisodes(Episode[] mEpisodes) {
        this.mEpisodes = mEpisodes;
    }
}
