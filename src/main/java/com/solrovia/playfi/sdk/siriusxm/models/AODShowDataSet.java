/*
 * Holds two independent arrays, shows and loose episodes, each set separately. Either can be null,
 * and nothing links an episode in the second array to a show in the first.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * On-demand shows and episodes, such as the liked ones.
 */
public class AODShowDataSet implements Serializable {
    private AODShow[] mAodShows;
    private Episode[] mEpisodes;

    public AODShowDataSet() {
    }

    public AODShow[] getAodShows() {
        return mAodShows;
    }

    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    public void setAodShows(AODShow[] aodShows) {
        this.mAodShows = aodShows;
    }

    public void setEpisodes(Episode[] episodes) {
        this.mEpisodes = episodes;
    }
}
