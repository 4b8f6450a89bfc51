/*
 * Holds the fields of a curated playlist on top of what Playlists already carries, through plain
 * getters and setters. The one derived value is getTrackIds. It builds a flat id array from the
 * track count and the track array, which are set separately and never tied to each other. toString
 * renders every field, including each track, for logging.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class CuratedPlaylists extends Playlists implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable across builds; changing it makes
     * earlier serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 4619814912631812152L;

    private int mDuration;
    /**
     * Kept apart from mCuratedTracks.length. Each setter changes only its own field, and
     * getTrackIds sizes its result from this value, not from the array.
     */
    private int mCuratedTracksCount;
    private long mDateCreated;
    private long mLastUpdated;
    private String mType;
    private String mReportingKey;
    private String mSlug;
    private boolean mbWriteable;
    private boolean mbDeletable;
    private boolean mbRenameable;
    private boolean mbFollowable;
    private boolean mbFollowed;
    private boolean mbCurated;
    private boolean mbShareable;
    private CuratedTracks[] mCuratedTracks;

    public CuratedTracks[] getCuratedTracks() {
        return mCuratedTracks;
    }

    public int getCuratedTracksCount() {
        return mCuratedTracksCount;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public String getReportingKey() {
        return mReportingKey;
    }

    public String getSlug() {
        return mSlug;
    }

    /**
     * Returns null when the count is negative, otherwise an array whose length equals the count.
     * With count 3 and tracks set, it holds the ids of the first three tracks. With count 3 and no
     * tracks it is {0, 0, 0}, and with count 0 it is empty.
     */
    public int[] getTrackIds() {
        int[] trackIds = null;
        // Zero passes this check, so the default count of 0 yields an empty array rather than
        // null.
        if (mCuratedTracksCount > -1) {
            trackIds = new int[mCuratedTracksCount];
            // Without a track array the slots keep Java's default value of 0.
            if (null != mCuratedTracks) {
                // The loop is bounded by the count, not by the array length, so entries past the
                // count are never read.
                for (int m = 0; m < mCuratedTracksCount; m++) {
                    trackIds[m] = mCuratedTracks[m].getTrackId();
                }
            }
        }
        return trackIds;
    }

    public String getType() {
        return mType;
    }

    public boolean isCurated() {
        return mbCurated;
    }

    public boolean isDeletable() {
        return mbDeletable;
    }

    public boolean isFollowable() {
        return mbFollowable;
    }

    public boolean isFollowed() {
        return mbFollowed;
    }

    public boolean isRenameable() {
        return mbRenameable;
    }

    public boolean isShareable() {
        return mbShareable;
    }

    public boolean isWriteable() {
        return mbWriteable;
    }

    public void setCurated(boolean mbCurated) {
        this.mbCurated = mbCurated;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getCuratedTracks and getTrackIds; mCuratedTracksCount is not updated here.
     */
    public void setCuratedTracks(CuratedTracks[] mCuratedTracks) {
        this.mCuratedTracks = mCuratedTracks;
    }

    public void setCuratedTracksCount(int mCuratedTracksCount) {
        this.mCuratedTracksCount = mCuratedTracksCount;
    }

    public void setDateCreated(long mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public void setDeletable(boolean mbDeletable) {
        this.mbDeletable = mbDeletable;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public void setFollowable(boolean mbFollowable) {
        this.mbFollowable = mbFollowable;
    }

    public void setFollowed(boolean mbFollowed) {
        this.mbFollowed = mbFollowed;
    }

    public void setLastUpdated(long mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    public void setRenameable(boolean mbRenameable) {
        this.mbRenameable = mbRenameable;
    }

    public void setReportingKey(String mReportingKey) {
        this.mReportingKey = mReportingKey;
    }

    public void setShareable(boolean mbShareable) {
        this.mbShareable = mbShareable;
    }

    public void setSlug(String mSlug) {
        this.mSlug = mSlug;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setWriteable(boolean mbWriteable) {
        this.mbWriteable = mbWriteable;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing track array and otherwise uses each track's
        // own toString.
        return "CuratedPlaylists{" +
                "mDuration=" + mDuration +
                ", mCuratedTracksCount=" + mCuratedTracksCount +
                ", mDateCreated=" + mDateCreated +
                ", mLastUpdated=" + mLastUpdated +
                ", mType='" + mType + '\'' +
                ", mReportingKey='" + mReportingKey + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mbWriteable=" + mbWriteable +
                ", mbDeletable=" + mbDeletable +
                ", mbRenameable=" + mbRenameable +
                ", mbFollowable=" + mbFollowable +
                ", mbFollowed=" + mbFollowed +
                ", mbCurated=" + mbCurated +
                ", mbShareable=" + mbShareable +
                ", mCuratedTracks=" + Arrays.toString(mCuratedTracks) +
                '}';
    }
}
