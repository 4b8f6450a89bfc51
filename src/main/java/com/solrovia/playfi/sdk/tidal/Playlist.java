/*
 * A plain holder of a playlist's fields, filled by setters with no checks; ints and longs start at
 * 0 and strings at null. It carries both an int id and a string uuid, and nothing keeps the two
 * consistent. Duration is a long and the last-updated time an unparsed string.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A TIDAL playlist; uuid is its key, eTag the version that edits must name.
 */
public class Playlist implements Serializable {

    private int mId;
    private String mUuid;
    private String mTitle;
    private String mDescription;
    private String mImage;
    private String mType;
    private String mCreator;
    private long mDuration;
    private int mNumberOfTracks;
    /**
     * Only setETag changes this value: the edit methods of TidalManager take a playlist id and an
     * etag and return the new tag as a String without touching any Playlist object, so a held
     * Playlist keeps the older tag until the caller sets it.
     */
    private String mETag;
    private String mLastUpdated;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        mId = value;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String value) {
        mUuid = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String value) {
        mDescription = value;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String value) {
        mImage = value;
    }

    public String getType() {
        return mType;
    }

    public void setType(String value) {
        mType = value;
    }

    public String getCreator() {
        return mCreator;
    }

    public void setCreator(String value) {
        mCreator = value;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long value) {
        mDuration = value;
    }

    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    public void setNumberOfTracks(int value) {
        mNumberOfTracks = value;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String value) {
        mETag = value;
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String value) {
        mLastUpdated = value;
    }
}
