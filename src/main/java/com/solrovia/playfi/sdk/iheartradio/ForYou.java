/*
 * Flat serializable record of one recommended item. It mixes descriptive fields (name,
 * description, labels, image path), several stream URLs, identifiers and a nested CustomRadioInfo.
 * Only some fields have setters; the rest have getters alone and keep their defaults of null, 0 or
 * false unless filled by deserialization.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class ForYou implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mSimilarArtistsName;
    private String mName;
    /**
     * Nested object, so serializing a ForYou also serializes it, which requires CustomRadioInfo to
     * be Serializable whenever this field is non-null.
     */
    private CustomRadioInfo mCustomRadioInfo;
    /**
     * mContentId and mOwnerId are longs that default to 0, so a 0 cannot be told apart from an
     * unset value.
     */
    private long mContentId;
    /**
     * Each stream format (HLS, secure RTMP, Shoutcast, PLS) has its own field, and none is derived
     * from another, so a caller picks whichever is non-null.
     */
    private String mHlsStream;
    private String mDescription;
    private String mType;
    /**
     * Defaults to false; its setter is setIsRecentlyPlayed and its getter is isRecentlyPlayed.
     */
    private boolean mbRecentlyPlayed;
    private String mSubType;
    private String mBand;
    private String mCallLetters;
    private String mSecureRtmpStream;
    private String mShoutcastStream;
    private String mPlsStream;
    private String mLabel;
    private String mSubLabel;
    private String mPlaylistId;
    private String mReportingKey;
    private long mOwnerId;
    private String mImagePath;

    public String getBand() {
        return mBand;
    }

    public String getCallLetters() {
        return mCallLetters;
    }

    public long getContentId() {
        return mContentId;
    }

    public CustomRadioInfo getCustomRadioInfo() {
        return mCustomRadioInfo;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getHlsStream() {
        return mHlsStream;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getName() {
        return mName;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public String getPlsStream() {
        return mPlsStream;
    }

    public boolean isRecentlyPlayed() {
        return mbRecentlyPlayed;
    }

    public String getReportingKey() {
        return mReportingKey;
    }

    public String getSecureRtmpStream() {
        return mSecureRtmpStream;
    }

    public String getShoutcastStream() {
        return mShoutcastStream;
    }

    public String getSimilarArtistsName() {
        return mSimilarArtistsName;
    }

    public String getSubLabel() {
        return mSubLabel;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getType() {
        return mType;
    }

    public void setContentId(long contentId) {
        mContentId = contentId;
    }

    public void setCustomRadioInfo(CustomRadioInfo customRadioInfo) {
        mCustomRadioInfo = customRadioInfo;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setHlsStream(String hlsStream) {
        mHlsStream = hlsStream;
    }

    public void setIsRecentlyPlayed(boolean recentlyPlayed) {
        mbRecentlyPlayed = recentlyPlayed;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSimilarArtistsName(String similarArtistsName) {
        mSimilarArtistsName = similarArtistsName;
    }

    /**
     * Type and sub type are free strings; nothing here checks them against a fixed set.
     */
    public void setType(String type) {
        mType = type;
    }
}
