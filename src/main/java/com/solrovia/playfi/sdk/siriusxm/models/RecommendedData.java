/*
 * Holds one group of recommendations as two independent arrays, channels and shows.
 * RecommendedDataSet.getRecommendedChannelIds reads only the channels array and skips null groups
 * and null entries.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Recommended channels or shows.
 */
public class RecommendedData implements Serializable {
    private Channel[] mChannels;
    private Show[] mShows;

    public RecommendedData() {
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public Show[] getShows() {
        return mShows;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }

    public void setShows(Show[] shows) {
        this.mShows = shows;
    }
}
