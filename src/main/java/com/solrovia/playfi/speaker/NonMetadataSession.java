/*
 * Serializable holder for what a playback panel shows when a session has no track metadata. It
 * keeps three text lines, a session type, drawable resource ids, button enable flags, a visibility
 * flag and a source index. Setters store values as given, without checks.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.SessionType;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing fields
 * can stop older serialized instances from being read.
 */
public class NonMetadataSession implements Serializable {

    /**
     * Text lines may be null; toString wraps them in quotes, so a null prints as 'null'.
     */
    private String mTitleText;
    private String mSubTitleText;
    private String mSubTitle2Text;
    private SessionType mSessionType;
    /**
     * Drawable fields hold Android resource ids as ints and are 0 until a setter runs.
     */
    private int mBackgroundDrawable;
    private int mFloatingArtDrawable;
    private int mSelectedSourceArtDrawable;
    private boolean mNextButtonEnabled;
    private boolean mPlayPauseButtonEnabled;
    private boolean mPreviousButtonEnabled;
    private boolean mVisible;
    /**
     * Starts at -1 rather than 0, so a new instance reports -1 until setSourceIndex is called.
     */
    private int mSourceIndex = -1;

    /**
     * Returns the SessionType
     *
     * @return
     */
    public SessionType getSessionType() {
        return mSessionType;
    }

    /**
     * Sets the SessionType
     *
     * @param type
     */
    public void setSessionType(SessionType type) {
        mSessionType = type;
    }

    /**
     * Returns SubTitleText
     *
     * @return
     */
    public String getSubTitleText() {
        return mSubTitleText;
    }

    /**
     * Sets SubTitleText
     *
     * @param text
     */
    public void setSubTitleText(String text) {
        mSubTitleText = text;
    }

    /**
     * Returns SubTitle2Text
     *
     * @return
     */
    public String getSubTitle2Text() {
        return mSubTitle2Text;
    }

    /**
     * Sets SubTitle2Text
     *
     * @param text
     */
    public void setSubTitle2Text(String text) {
        mSubTitle2Text = text;
    }

    /**
     * Returns TitleText
     *
     * @return
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Sets the TitleText
     *
     * @param text
     */
    public void setTitleText(String text) {
        mTitleText = text;
    }

    /**
     * Returns the BackgroundDrawable id
     *
     * @return
     */
    public int getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    /**
     * Sets the BackgroundDrawable id
     *
     * @param id
     */
    public void setBackgroundDrawable(int id) {
        mBackgroundDrawable = id;
    }

    /**
     * Returns FloatingArtDrawable id
     *
     * @return
     */
    public int getFloatingArtDrawable() {
        return mFloatingArtDrawable;
    }

    /**
     * Sets the FloatingArtDrawable id
     *
     * @param id
     */
    public void setFloatingArtDrawable(int id) {
        mFloatingArtDrawable = id;
    }

    /**
     * Returns the source index
     *
     * @return
     */
    public int getSourceIndex() {
        return mSourceIndex;
    }

    /**
     * sets the source index
     *
     * @param index
     */
    public void setSourceIndex(int index) {
        mSourceIndex = index;
    }

    public int getSelectedSourceArtDrawable() {
        return mSelectedSourceArtDrawable;
    }

    /**
     * Lists every field except mVisible and mSourceIndex, so two instances that differ only in
     * those print the same.
     */
    @Override
    public String toString() {
        return "NonMetadataSession{" +
                "mSessionType=" + mSessionType +
                ", mTitleText='" + mTitleText + '\'' +
                ", mSubTitleText='" + mSubTitleText + '\'' +
                ", mSubTitle2Text='" + mSubTitle2Text + '\'' +
                ", mBackgroundDrawable=" + mBackgroundDrawable +
                ", mFloatingArtDrawable=" + mFloatingArtDrawable +
                ", mSelectedSourceArtDrawable=" + mSelectedSourceArtDrawable +
                ", mNextButtonEnabled=" + mNextButtonEnabled +
                ", mPlayPauseButtonEnabled=" + mPlayPauseButtonEnabled +
                ", mPreviousButtonEnabled=" + mPreviousButtonEnabled +
                '}';
    }

    /**
     * Visibility is stored on its own, is left out of toString and does not affect the other
     * fields.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
