/*
 * Describes one on-demand episode as a mutable bean whose plain accessors read and write each
 * field directly. Three helpers work over the nested objects: getFirstChannel and setFirstChannel
 * treat the channel array as if it held a primary channel, and setAccessControlId writes into the
 * publication info, creating it when needed. Because setFirstChannel replaces the whole array, any
 * channels set earlier are dropped. The order of calls between setChannels and setFirstChannel
 * therefore decides the final list.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An on-demand episode: ids, titles, air date and duration, how much of it was heard, its
 * publication and its channels.
 */
public class Episode implements Serializable {
    private String mAodEpisodeGuid;
    private String mEpisodeGuid;
    private String mEpisodeTitle;
    private String mLongTitle;
    private String mMediumTitle;
    private String mShowTitle;
    private String mLongDescription;
    private String mDuration;
    private String mOriginalAirDate;
    /**
     * Defaults to 0 when never set. The setter stores any int without limiting it to a 0 to 100
     * range.
     */
    private int mPercentConsumed;
    private boolean mSpecial;
    private boolean mExpiringSoon;
    private String mLegacyShortId;
    private PublicationInfo mPublicationInfo;
    /**
     * Null until set. getFirstChannel copes with both a null and an empty array, returning null in
     * either case.
     */
    private Channel[] mChannels;

    public Episode() {
    }

    public String getAodEpisodeGuid() {
        return mAodEpisodeGuid;
    }

    public String getEpisodeGuid() {
        return mEpisodeGuid;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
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

    public String getLongDescription() {
        return mLongDescription;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getOriginalAirDate() {
        return mOriginalAirDate;
    }

    public int getPercentConsumed() {
        return mPercentConsumed;
    }

    public boolean getSpecial() {
        return mSpecial;
    }

    public boolean getExpiringSoon() {
        return mExpiringSoon;
    }

    public String getLegacyShortId() {
        return mLegacyShortId;
    }

    public PublicationInfo getPublicationInfo() {
        return mPublicationInfo;
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public void setAodEpisodeGuid(String aodEpisodeGuid) {
        this.mAodEpisodeGuid = aodEpisodeGuid;
    }

    public void setEpisodeGuid(String episodeGuid) {
        this.mEpisodeGuid = episodeGuid;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.mEpisodeTitle = episodeTitle;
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

    public void setLongDescription(String longDescription) {
        this.mLongDescription = longDescription;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public void setOriginalAirDate(String originalAirDate) {
        this.mOriginalAirDate = originalAirDate;
    }

    public void setPercentConsumed(int percentConsumed) {
        this.mPercentConsumed = percentConsumed;
    }

    public void setSpecial(boolean special) {
        this.mSpecial = special;
    }

    public void setExpiringSoon(boolean expiringSoon) {
        this.mExpiringSoon = expiringSoon;
    }

    public void setLegacyShortId(String legacyShortId) {
        this.mLegacyShortId = legacyShortId;
    }

    public void setPublicationInfo(PublicationInfo publicationInfo) {
        this.mPublicationInfo = publicationInfo;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }

    /**
     * The first channel of the episode, or null when it lists none.
     */
    public Channel getFirstChannel() {
        // The length check keeps an empty array from throwing ArrayIndexOutOfBoundsException. A
        // first slot that holds null is returned as null too.
        return mChannels != null && mChannels.length > 0 ? mChannels[0] : null;
    }

    /**
     * Makes the channel the episode's only channel.
     */
    public void setFirstChannel(Channel channel) {
        // Builds a new one-element array instead of writing into the old one, so an array passed
        // earlier to setChannels is left unchanged. A null argument gives an array of length 1
        // holding null, which getFirstChannel then returns.
        this.mChannels = new Channel[]{channel};
    }

    /**
     * Sets the access control identifier of the episode's publication, creating the publication
     * info when there is none yet.
     */
    public void setAccessControlId(String accessControlId) {
        // Creating the object here lets a caller set the identifier before any publication info
        // has been stored. The other fields of a newly made PublicationInfo, such as the expiry
        // date, stay null.
        if (mPublicationInfo == null) {
            mPublicationInfo = new PublicationInfo();
        }
        mPublicationInfo.setAccessControlIdentifier(accessControlId);
    }
}
