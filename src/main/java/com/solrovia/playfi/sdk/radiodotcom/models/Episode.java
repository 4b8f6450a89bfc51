/*
 * Holds one podcast episode as a serializable bean of raw values. Two getters go beyond returning
 * a field: getPodcastTitle reads the title of the first linked podcast and falls back to an empty
 * string, and getPublishedDate turns null into an empty string. Every other getter returns its
 * field unchanged, null included. No serialVersionUID is declared, so changing the fields changes
 * the computed one.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class Episode implements Serializable {
    private String mAudioURL;
    private String mDescription;
    /**
     * The duration is kept as text, not a number; callers must parse it and handle text that is
     * not numeric.
     */
    private String mDurationSeconds;
    private String mEmbedURL;
    private String mExplicit;
    /**
     * This is a primitive, so it reads 0 until setID runs.
     */
    private int mID;
    private String mImageURL;
    private String mKeyword;
    private Links mLinks;
    private Podcast[] mPodcasts;
    private String mProgramID;
    private String mPublishState;
    private String mPublishedDate;
    private String mPublishedURL;
    private String mTitle;
    private String mType;
    private String mVideoUrl;

    /**
     * The constructor sets nothing; strings and arrays start null and mID starts at 0.
     */
    public Episode() {
    }

    public String getAudioURL() {
        return mAudioURL;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDurationSeconds() {
        return mDurationSeconds;
    }

    public String getEmbedURL() {
        return mEmbedURL;
    }

    public String getExplicit() {
        return mExplicit;
    }

    public int getID() {
        return mID;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public Links getLinks() {
        return mLinks;
    }

    public String getPodcastTitle() {
        // Each test guards the next: a null array, an empty array, a null first element, then a
        // title that is blank under StringUtils.isNotBlank (null, empty or whitespace only). Only
        // index 0 is examined, so [null, p] gives "" even if p has a title, and a title of "  "
        // also gives "".
        if (mPodcasts != null && mPodcasts.length > 0 && mPodcasts[0] != null && StringUtils.isNotBlank(mPodcasts[0].getTitle())) {
            return mPodcasts[0].getTitle();
        }
        // The empty string lets callers display or concatenate the result without a null check.
        return "";
    }

    public Podcast[] getPodcasts() {
        // Returns the stored array itself, which may be null, unlike the guarded getPodcastTitle.
        return mPodcasts;
    }

    public String getProgramID() {
        return mProgramID;
    }

    public String getPublishState() {
        return mPublishState;
    }

    public String getPublishedDate() {
        // Null becomes "" here, while the other string getters pass null through.
        return mPublishedDate == null ? "" : mPublishedDate;
    }

    public String getPublishedURL() {
        return mPublishedURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setAudioURL(String mAudioURL) {
        this.mAudioURL = mAudioURL;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDurationSeconds(String mDurationSeconds) {
        this.mDurationSeconds = mDurationSeconds;
    }

    public void setEmbedURL(String mEmbedURL) {
        this.mEmbedURL = mEmbedURL;
    }

    public void setExplicit(String mExplicit) {
        this.mExplicit = mExplicit;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setImageURL(String mImageURL) {
        this.mImageURL = mImageURL;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    public void setLinks(Links mLinks) {
        this.mLinks = mLinks;
    }

    public void setPodcasts(Podcast[] mPodcasts) {
        // The caller's array is stored by reference, so later changes to it are seen by
        // getPodcasts and getPodcastTitle.
        this.mPodcasts = mPodcasts;
    }

    public void setProgramID(String mProgramID) {
        this.mProgramID = mProgramID;
    }

    public void setPublishState(String mPublishState) {
        this.mPublishState = mPublishState;
    }

    public void setPublishedDate(String mPublishedDate) {
        this.mPublishedDate = mPublishedDate;
    }

    public void setPublishedURL(String mPublishedURL) {
        this.mPublishedURL = mPublishedURL;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }
}
