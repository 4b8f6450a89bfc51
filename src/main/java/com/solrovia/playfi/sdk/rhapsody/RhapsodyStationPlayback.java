/*
 * Holds what the station-track call in PlayFiRhapsodySDKJNI returns: a station id, preview and
 * skip limits, popularity and variety values, a tunable flag and an array of tracks. The class
 * assigns no defaults, so unset ints read as 0 and the flag reads as false.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyStationPlayback implements Serializable {

    /**
     * added for serialization support
     */
    private static final long serialVersionUID = 5007796239425944116L;
    private String mId;
    private int mDisplayPreviewLimit;
    /**
     * Read by isTunable and written by setTunable, so the field, the getter and the setter all
     * have different names.
     */
    private boolean mbIsTunable;
    private int mSkipLimit;
    private int mSkipLimitDuration;
    private int mPopularity;
    private int mVariety;

    /**
     * The getter returns this array itself, not a copy.
     */
    private RhapsodyTrack[] mTracks;

    public int getDisplayPreviewLimit() {
        return mDisplayPreviewLimit;
    }

    public String getId() {
        return mId;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public int getSkipLimit() {
        return mSkipLimit;
    }

    public int getSkipLimitDuration() {
        return mSkipLimitDuration;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public int getVariety() {
        return mVariety;
    }

    public boolean isTunable() {
        return mbIsTunable;
    }

    public void setDisplayPreviewLimit(int displayPreviewLimit) {
        this.mDisplayPreviewLimit = displayPreviewLimit;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setPopularity(int popularity) {
        this.mPopularity = popularity;
    }

    public void setSkipLimit(int skipLimit) {
        this.mSkipLimit = skipLimit;
    }

    public void setSkipLimitDuration(int skipLimitDuration) {
        this.mSkipLimitDuration = skipLimitDuration;
    }

    public void setTunable(boolean tunable) {
        this.mbIsTunable = tunable;
    }

    public void setVariety(int variety) {
        this.mVariety = variety;
    }

    /**
     * The only setter for mTracks, and the one setter whose name keeps the field's m prefix; code
     * that looks for setTracks will not find it.
     */
    public void setmTracks(RhapsodyTrack[] tracks) {
        this.mTracks = tracks;
    }

    /**
     * Lists every field, and prints the tracks element by element through Arrays.toString.
     */
    @Override
    public String toString() {
        return "RhapsodyStationPlayback{" +
                "mId='" + mId + '\'' +
                ", mDisplayPreviewLimit=" + mDisplayPreviewLimit +
                ", mbIsTunable=" + mbIsTunable +
                ", mSkipLimit=" + mSkipLimit +
                ", mSkipLimitDuration=" + mSkipLimitDuration +
                ", mPopularity=" + mPopularity +
                ", mVariety=" + mVariety +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }
}
