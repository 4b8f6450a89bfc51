/*
 * Ties a Show to its on-demand Episode array and to a separate int episode count. The count is set
 * on its own and never derived from the array's length, so the two can differ.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An on-demand show with its episodes.
 */
public class AODShow implements Serializable {
    private Show mShow;
    private Episode[] mEpisodes;
    private int mEpisodeCount;

    public AODShow() {
    }

    public Show getShow() {
        return mShow;
    }

    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    public int getEpisodeCount() {
        return mEpisodeCount;
    }

    public void setShow(Show show) {
        this.mShow = show;
    }

    public void setEpisodes(Episode[] episodes) {
        this.mEpisodes = episodes;
    }

    public void setEpisodeCount(int episodeCount) {
        this.mEpisodeCount = episodeCount;
    }

    /**
     * The first channel of the show, or null when the show lists none.
     */
    public Channel getFirstChannel() {
        // Each link is checked in turn, so a missing show, a missing channel array or an empty
        // array returns null instead of throwing.
        if (mShow != null && mShow.getChannels() != null && mShow.getChannels().length > 0) {
            return mShow.getChannels()[0];
        }
        return null;
    }
}
