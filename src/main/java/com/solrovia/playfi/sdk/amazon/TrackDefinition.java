package com.solrovia.playfi.sdk.amazon;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * The Amazon TrackDefinition class.  This class is used to retrieve information about Amazon tracks.
 *
 */
public class TrackDefinition implements Serializable {

    /**
     * Every field here is part of the default serialized form. The fixed serialVersionUID at the
     * bottom keeps older data readable only while field names and types stay compatible.
     */
    private String mTrackTag;
    private String mTitle;
    private Artist mArtist;
    private Album mAlbum;
    private ImageInfo mImage;
    private int mDuration;
    private String mAudioUri;
    private String mAudioContentType;
    private int mBitDepth;
    /**
     * Held in kHz, not Hz. The Ultra HD checks compare against 48.0, 96.0 and 192.0, so a value
     * such as 96000 matches none of them.
     */
    private double mSampleRate;
    private String mAudioExpires;
    private String mImageUrl;
    private String mThumbRating;
    private String mRatingURI;
    private boolean mbStatusForPlayableEvent;
    private Error mError;
    private String mPath;
    private String mLabel;
    private boolean mbAutoSkipOnError;
    private StreamingQualityEnum mStreamingQualityEnum;

    /**
     * Getter method for the cached Album instance containing information regarding Amazon Album information.
     * @return the Album information
     */
    public Album getAlbum() {
        return mAlbum;
    }

    /**
     * Getter method for the Album Name.  Always defaults to an empty string if the mAlbum or its mAlbumName is null.
     * @return the Album Name
     */
    public String getAlbumName() {
        if(mAlbum != null) {
            // Only a name that isNotEmpty accepts is returned. A rejected name or a missing album both
            // give an empty string, so callers never get null here.
            if(StringUtils.isNotEmpty(mAlbum.getAlbumName())) {
                return mAlbum.getAlbumName();
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * Getter method for the cached Artist instance containing information regarding Amazon artist information.
     * @return the Artist information
     */
    public Artist getArtist() {
        return mArtist;
    }

    /**
     * Getter method for the Artist Name.  Always defaults to an empty string if the artist instance or its mArtistName is null.
     * @return the Artist Name
     */
    public String getArtistName() {
        if(mArtist != null) {
            // Same rule as getAlbumName: a null artist, or a name that isNotEmpty rejects, yields an
            // empty string, never null.
            if(StringUtils.isNotEmpty(mArtist.getArtistName())) {
                return mArtist.getArtistName();
            } else {
                return "";
            }
        }

        return "";
    }

    /**
     * Getter for the mAudioContentType variable.
     * @return the type of the digital audio contained in the track.
     */
    public String getAudioContentType() {
        return mAudioContentType;
    }

    /**
     * Getter for the mAudioExpires variable.
     * @return The time that the cached URI of the track expires
     */
    public String getAudioExpires() {
        return mAudioExpires;
    }

    /**
     * Getter for the mAudioUri variable
     * @return the URI of the track stream
     */
    public String getAudioUri() {
        return mAudioUri;
    }

    /**
     * Getter for the mBitDepth variable
     * @return the bit depth of the audio track
     */
    public int getBitDepth() {
        return mBitDepth;
    }

    /**
     * Getter for the mDuration variable
     * @return the length of the track
     */
    public int getDuration() {
        return mDuration;
    }

    public Error getError() {
        return mError;
    }

    public ImageInfo getImageInfo() {
        return mImage;
    }

    /**
     * Getter for the mImageUrl variable
     * @return The URL of the image this track is tied to
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Getter for the Label variable
     * @return The Label for the track, or an empty string if none is set
     */
    public String getLabel() {
        return TextUtils.isEmpty(mLabel) ? "" : mLabel;
    }

    /**
     * Getter for the mPath variable
     * @return the path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Getter for the mRatingURI variable
     * @return the rating URI
     */
    public String getRatingUri() {
        return mRatingURI;
    }

    public double getSampleRate() {
        return mSampleRate;
    }

    /**
     * Getter for the StreamingQualityEnum object
     * @return the StreamingQualityEnum
     */
    public StreamingQualityEnum getStreamingQualityEnum() {
        return mStreamingQualityEnum;
    }

    /**
     * Getter for the mThumbRating variable
     * @return the track thumb rating
     */
    public String getThumbRating() {
        return mThumbRating;
    }

    /**
     * Getter for the mTitle variable
     * @return the track title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Getter for the mTrackTag variable
     * @return the track tag
     */
    public String getTrackTag() {
        return mTrackTag;
    }

    public boolean isAutoSkipOnError() {
        return mbAutoSkipOnError;
    }

    public boolean isHDTrack() {
        // HD means FLAC at exactly 16 bits, whatever the sample rate. The Ultra HD checks need 24
        // bits, so at most one of isHDTrack and the Ultra HD methods is true. The MIME match is
        // exact and case-sensitive, so "audio/FLAC" is not HD.
        return mAudioContentType!=null && mAudioContentType.equals("audio/flac") && mBitDepth == 16;
    }

    /**
     * This is the inverse of the stored flag. The field defaults to false, so a fresh definition
     * reports true until setStatusForPlayableEvent(true) is called.
     */
    public boolean isNotPlayableEvent() {
        return !mbStatusForPlayableEvent;
    }

    /**
     * Checks whether the track is flagged as Ultra HD.
     * @return true if Ultra HD, false otherwise
     */
    public boolean isUltraHD192KHzTrack() {
        // True only for FLAC at 24 bits with a sample rate of exactly 192.0. The exact double
        // comparison means 176.4 fails, and so does 192.0001.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")   // Check content type (flac)
                && mBitDepth == 24                          // Check bit depth (24)
                && mSampleRate == 192.0;                    // Check sample rate (192 KHz)
    }

    /**
     * Checks whether the track is flagged as Ultra HD.
     *
     * @return true if Ultra HD, false otherwise
     */
    public boolean isUltraHD48KHzTrack() {
        // Same rule as the 192 kHz check, with the rate fixed at exactly 48.0. A 24-bit FLAC track
        // at 44.1 matches none of the three Ultra HD methods.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")   // Check content type (flac)
                && mBitDepth == 24                          // Check bit depth (24)
                && mSampleRate == 48.0;                     // Check sample rate (48 KHz)
    }

    /**
     * Checks whether the track is flagged as Ultra HD.
     * @return true if Ultra HD, false otherwise
     */
    public boolean isUltraHD96KHzTrack() {
        // Same rule again, with the rate fixed at exactly 96.0. A track at 88.2 does not match.
        return mAudioContentType != null
                && mAudioContentType.equals("audio/flac")   // Check content type (flac)
                && mBitDepth == 24                          // Check bit depth (24)
                && mSampleRate == 96.0;                     // Check sample rate (96 KHz)
    }

    /**
     * Setter method for the Album containing information regarding Amazon Album information.
     * @param mAlbum the Album information
     */
    public void setAlbum(Album mAlbum) {
        this.mAlbum = mAlbum;
    }

    /**
     * Setter method for the Artist containing information regarding Amazon artist information.
     * @param mArtist the Artist information
     */
    public void setArtist(Artist mArtist) {
        this.mArtist = mArtist;
    }

    /**
     * Setter method for the mAudioContentType variable
     * @param mAudioContentType the type of the digital audio contained in the track
     */
    public void setAudioContentType(String mAudioContentType) {
        this.mAudioContentType = mAudioContentType;
    }

    /**
     * Setter method for the mAudioExpires variable
     * @param mAudioExpires the time that the cached URI of the track expires
     */
    public void setAudioExpires(String mAudioExpires) {
        this.mAudioExpires = mAudioExpires;
    }

    /**
     * Setter method for the mAudioUri variable
     * @param mAudioUri the URI of the track stream
     */
    public void setAudioUri(String mAudioUri) {
        this.mAudioUri = mAudioUri;
    }

    /**
     * Setter method for the mbAutoSkipOnError variable
     * @param mAutoSkipOnError true if the track should be skipped on error, false otherwise
     */
    public void setAutoSkipOnError(boolean mAutoSkipOnError) {
        this.mbAutoSkipOnError = mAutoSkipOnError;
    }

    /**
     * Setter method for the mBitDepth variable
     * @param mBitDepth the bit depth of the audio track
     */
    public void setBitDepth(int mBitDepth) {
        this.mBitDepth = mBitDepth;
    }

    /**
     * Setter method for the mDuration variable
     * @param mDuration the length of the track
     */
    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * Set the error with a provided {@link Error} object
     *
     * @param mError The error to set.
     */
    public void setError(Error mError) {
        this.mError = mError;
    }

    /**
     * Setter method for the ImageInfo object
     * @param mImage the ImageInfo object
     */
    public void setImageInfo(ImageInfo mImage) {
        this.mImage = mImage;
    }

    /**
     * Setter method for the mImageUrl variable
     * @param mImageUrl the URL of the image this track is tied to
     */
    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    /**
     * Setter for the Label variable
     * @param mLabel - The Label for the track
     */
    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /**
     * Setter for the mPath variable
     * @param mPath path
     */
    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * Setter for the mRatingURI variable
     * @param mRatingURI the rating URI
     */
    public void setRatingUri(String mRatingURI) {
        this.mRatingURI = mRatingURI;
    }

    public void setSampleRate(double mSampleRate) {
        this.mSampleRate = mSampleRate;
    }

    public void setStatusForPlayableEvent(boolean mStatusForPlayableEvent) {
        this.mbStatusForPlayableEvent = mStatusForPlayableEvent;
    }

    /**
     * Setter method for the StreamingQualityEnum object
     * @param mStreamingQualityEnum the StreamingQualityEnum
     */
    public void setStreamingQualityEnum(StreamingQualityEnum mStreamingQualityEnum) {
        this.mStreamingQualityEnum = mStreamingQualityEnum;
    }

    /**
     * Setter method for the mThumbRating variable
     * @param mThumbRating the track thumb rating
     */
    public void setThumbRating(String mThumbRating) {
        this.mThumbRating = mThumbRating;
    }

    /**
     * Setter method for the mTitle variable
     * @param mTitle the track title
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTrackTag(String mTrackTag) {
        this.mTrackTag = mTrackTag;
    }

    @Override
    public String toString() {
        return "TrackDefinition{" +
                "mTrackTag='" + mTrackTag + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mArtist=" + mArtist +
                ", mAlbum=" + mAlbum +
                ", mImage=" + mImage +
                ", mDuration=" + mDuration +
                ", mAudioUri='" + mAudioUri + '\'' +
                ", mAudioContentType='" + mAudioContentType + '\'' +
                ", mBitDepth=" + mBitDepth +
                ", mSampleRate=" + mSampleRate +
                ", mAudioExpires='" + mAudioExpires + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mThumbRating='" + mThumbRating + '\'' +
                ", mRatingURI='" + mRatingURI + '\'' +
                ", mbStatusForPlayableEvent=" + mbStatusForPlayableEvent +
                ", mError=" + mError +
                ", mPath='" + mPath + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mbAutoSkipOnError=" + mbAutoSkipOnError +
                ", mStreamingQualityEnum=" + mStreamingQualityEnum +
                '}';
    }

    /**
     * Changing this value makes previously serialized TrackDefinition data fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -1893473360764420195L;
}
