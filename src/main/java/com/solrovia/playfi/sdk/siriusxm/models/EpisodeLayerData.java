/*
 * Carries the episode details that an episode marker points to through Marker.getEpisodeLayerData:
 * the episode guid, three title variants and the show it belongs to. All fields start null. The
 * nested Show is stored by reference, and its getShowGuid returns the same value as its getGuid.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The episode an episode marker belongs to.
 */
public class EpisodeLayerData implements Serializable {
    private String mEpisodeGuid;
    private String mLongTitle;
    private String mMediumTitle;
    private String mShowTitle;
    private Show mShow;

    public EpisodeLayerData() {
    }

    public String getEpisodeGuid() {
        return mEpisodeGuid;
    }

    public String getLongTitle() {
        return mLongTitle;
    }

    public String getMediumTitle() {
        return mMediumTitle;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public Show getShow() {
        return mShow;
    }

    public void setEpisodeGuid(String episodeGuid) {
        this.mEpisodeGuid = episodeGuid;
    }

    public void setLongTitle(String longTitle) {
        this.mLongTitle = longTitle;
    }

    public void setMediumTitle(String mediumTitle) {
        this.mMediumTitle = mediumTitle;
    }

    public void setShowTitle(String showTitle) {
        this.mShowTitle = showTitle;
    }

    public void setShow(Show show) {
        this.mShow = show;
    }
}
