/*
 * Holds the details of what a station is currently playing as a serializable bean. It exposes
 * plain getters and setters over independent fields, and no method checks or relates their values.
 * toString prints every field, and it prints the additionalContents array through Arrays.toString
 * so that the array's contents appear, not its identity. The class declares no serialVersionUID,
 * so the JVM derives one from the class structure. Adding, removing or retyping a field can
 * therefore stop older serialized instances from reading back.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;
import java.util.Arrays;

/**
 *  Used as a part of the Radio.com API.
 *  This model contains information about what a radio station is currently playing.
 */
public class CurrentEventData implements  Serializable{

    /**
     * String fields stay null until their setter runs; nothing gives them defaults.
     */
    private String mAlbum;
    private String mArtist;
    private String mCategory;
    /**
     * This is a primitive, so it reads as 0 when it is never set, and 0 cannot be told apart from
     * a real zero duration.
     */
    private long mDuration;
    private String mEventId;
    private String mImageURL;
    private String mImageUrlHd;
    /**
     * This is a primitive int, so it defaults to 0 when it is unset.
     */
    private int mItemType;
    private String mLookupArtist;
    private String mLookupTitle;
    private String mPrimaryAction;
    private String mTeID;
    private String mTimePlayed;
    private String mTimePlayedUtc;
    private String mTitle;
    private String mTrackingId;
    private String mUfID;

    /**
     * Serializing an instance with a non-null array also requires its element type to be
     * serializable, or writeObject throws NotSerializableException.
     */
    private AdditionalContent [] additionalContents;

    /**
     * This no-argument constructor leaves every string null and both numeric fields 0.
     */
    public CurrentEventData() {
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * Returns the raw stored value, with no unit conversion.
     */
    public long getDuration() {
        return mDuration;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public String getImageUrlHd(){
        return mImageUrlHd;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getLookupArtist() {
        return mLookupArtist;
    }

    public String getLookupTitle() {
        return mLookupTitle;
    }

    public String getPrimaryAction() {
        return mPrimaryAction;
    }

    public String getTeID() {
        return mTeID;
    }

    /**
     * The time is kept as an unparsed string, so callers must parse it themselves.
     */
    public String getTimePlayed() {
        return mTimePlayed;
    }

    public String getTimePlayedUtc() {
        return mTimePlayedUtc;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getUfID() {
        return mUfID;
    }

    /**
     * Returns the field's own array reference, so any change to its elements shows up in this
     * object.
     */
    public AdditionalContent[] getadditionalContents(){
        return additionalContents;
    }

    public void setAlbum(String mAlbum) {
        this.mAlbum = mAlbum;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setadditionalContents(AdditionalContent[] additionalContent) {}

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    public void setImageUrlHd(String imageUrlHd) {
        mImageUrlHd = imageUrlHd;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public void setLookupArtist(String lookupArtist) {
        mLookupArtist = lookupArtist;
    }

    public void setLookupTitle(String lookupTitle) {
        mLookupTitle = lookupTitle;
    }

    public void setPrimaryAction(String primaryAction) {
        mPrimaryAction = primaryAction;
    }

    public void setTeID(String teID) {
        mTeID = teID;
    }

    public void setTimePlayed(String timePlayed) {
        mTimePlayed = timePlayed;
    }

    public void setTimePlayedUtc(String timePlayedUtc) {
        mTimePlayedUtc = timePlayedUtc;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackingId(final String trackingId){
        mTrackingId = trackingId;
    }

    public void setUfID(String ufID) {
        mUfID = ufID;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from their declarations. A null string prints in
        // quotes, so an unset title appears as mTitle='null', and a null array prints as
        // additionalContents=null.
        return "CurrentEventData{" +
                "mTitle='" + mTitle + '\'' +
                ", mArtist='" + mArtist + '\'' +
                ", mAlbum='" + mAlbum + '\'' +
                ", mImageURL='" + mImageURL + '\'' +
                ", mImageUrlHd='" + mImageUrlHd + '\'' +
                ", mTimePlayed='" + mTimePlayed + '\'' +
                ", mTimePlayedUtc='" + mTimePlayedUtc + '\'' +
                ", mUfID='" + mUfID + '\'' +
                ", mPrimaryAction='" + mPrimaryAction + '\'' +
                ", mTeID='" + mTeID + '\'' +
                ", mTrackingId='" + mTrackingId + '\'' +
                ", mItemType=" + mItemType +
                ", mCategory='" + mCategory + '\'' +
                ", mLookupArtist='" + mLookupArtist + '\'' +
                ", mLookupTitle='" + mLookupTitle + '\'' +
                ", mDuration=" + mDuration +
                ", mEventId='" + mEventId + '\'' +
                ", additionalContents=" + Arrays.toString(additionalContents) +
                '}';
    }
}
