/*
 * A serializable bean for a playable item: its own reference string, a track definition,
 * natural-order and shuffle track pointers, and a browse path.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class Playable implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized Playable objects readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = -963663073860734012L;
    private String mSelf;
    private TrackDefinition mTrackDefinition;
    private TrackPointer mNaturalTrackPointer;
    private TrackPointer mShuffleTrackPointer;
    private String mBrowsePath;

    /**
     * Unlike the other getters, this one never returns null, and an unset browse path reads as an
     * empty string.
     */
    public String getBrowsePath() {
        return (mBrowsePath == null) ? "" : mBrowsePath;
    }

    public TrackPointer getNaturalTrackPointer() {
        return mNaturalTrackPointer;
    }

    public String getSelf() {
        return mSelf;
    }

    public TrackPointer getShuffleTrackPointer() {
        return mShuffleTrackPointer;
    }

    public TrackDefinition getTrackDefinition() {
        return mTrackDefinition;
    }

    public void setBrowsePath(String browsePath) {
        mBrowsePath = browsePath;
    }

    public void setNaturalTrackPointer(TrackPointer naturalTrackPointer) {
        mNaturalTrackPointer = naturalTrackPointer;
    }

    public void setSelf(String self) {
        mSelf = self;
    }

    public void setShuffleTrackPointer(TrackPointer shuffleTrackPointer) {
        mShuffleTrackPointer = shuffleTrackPointer;
    }

    public void setTrackDefinition(TrackDefinition trackDefinition) {
        mTrackDefinition = trackDefinition;
    }

    @Override
    public String toString() {
        // The track definition is printed inside quotes, like the strings are, and mBrowsePath is
        // read directly, so it shows null where getBrowsePath would give an empty string.
        return "Playable{" +
                "mSelf='" + mSelf + '\'' +
                ", mTrackDefinition='" + mTrackDefinition + '\'' +
                ", mNaturalTrackPointer=" + mNaturalTrackPointer +
                ", mShuffleTrackPointer=" + mShuffleTrackPointer +
                ", mBrowsePath='" + mBrowsePath + '\'' +
                '}';
    }
}
