/*
 * Describes one show as a mutable bean, used both as a recommendation entry in RecommendedData and
 * as the show of an episode marker in EpisodeLayerData. Titles, guid, art address and dates are
 * plain strings with no parsing. getShowGuid is a second name for the same guid field, so setGuid
 * changes what both getters return.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * A SiriusXM show: its guid, title, channels and art.
 */
public class Show implements Serializable {
    private String mGuid;
    private String mShowTitle;
    private String mLongTitle;
    private String mMediumTitle;
    /**
     * An int that defaults to 0 when never set, so a 0 does not tell an empty show from one whose
     * count was never supplied.
     */
    private int mAodEpisodeCount;
    /**
     * Stored and returned by reference, and null until setChannels is called.
     */
    private Channel[] mChannels;
    private String mAlbumArtUrl;
    private String mLegacyShortId;
    private String mUpcomingShowAirDate;

    public Show() {
    }

    public String getGuid() {
        return mGuid;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public String getLongTitle() {
        return mLongTitle;
    }

    public String getMediumTitle() {
        return mMediumTitle;
    }

    public int getAodEpisodeCount() {
        return mAodEpisodeCount;
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    public String getLegacyShortId() {
        return mLegacyShortId;
    }

    public String getUpcomingShowAirDate() {
        return mUpcomingShowAirDate;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public void setShowTitle(String showTitle) {
        this.mShowTitle = showTitle;
    }

    public void setLongTitle(String longTitle) {
        this.mLongTitle = longTitle;
    }

    public void setMediumTitle(String mediumTitle) {
        this.mMediumTitle = mediumTitle;
    }

    public void setAodEpisodeCount(int aodEpisodeCount) {
        this.mAodEpisodeCount = aodEpisodeCount;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }

    public void setAlbumArtUrl(String albumArtUrl) {
        this.mAlbumArtUrl = albumArtUrl;
    }

    public void setLegacyShortId(String legacyShortId) {
        this.mLegacyShortId = legacyShortId;
    }

    public void setUpcomingShowAirDate(String upcomingShowAirDate) {
        this.mUpcomingShowAirDate = upcomingShowAirDate;
    }

    /**
     * The show's guid as the episode layer names it; the same value as {@link #getGuid()}.
     */
    public String getShowGuid() {
        // Reads mGuid directly, so there is no separate field to keep in step.
        return mGuid;
    }
}
