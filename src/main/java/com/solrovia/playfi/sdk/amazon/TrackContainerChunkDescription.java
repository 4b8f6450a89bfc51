/*
 * Serializable description of one chunk of tracks, filled in field by field through setters. The
 * title and the track list sit beside four TrackPointer fields, so a reader can move to another
 * chunk by following a pointer instead of holding the whole container. Every field starts null,
 * and each setter stores its argument unchecked.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * One chunk of a track container: its title, its tracks and the pointers to the first, last, next and previous chunks.
 */
public class TrackContainerChunkDescription implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mTitle;
    /**
     * The tracks are held in a separate TrackInstances object, which carries its own array and
     * count.
     */
    private TrackInstances mTrackInstances;
    private TrackPointer mFirstTrackPointer;
    private TrackPointer mLastTrackPointer;
    /**
     * Each of the four pointers is set and read on its own; a null pointer is the only sign that
     * no chunk was given for that direction.
     */
    private TrackPointer mNextTrackPointer;
    private TrackPointer mPrevTrackPointer;

    public String getTitle() {
        return mTitle;
    }

    public TrackInstances getTrackInstances() {
        return mTrackInstances;
    }

    public TrackPointer getFirstTrackPointer() {
        return mFirstTrackPointer;
    }

    public TrackPointer getLastTrackPointer() {
        return mLastTrackPointer;
    }

    public TrackPointer getNextTrackPointer() {
        return mNextTrackPointer;
    }

    public TrackPointer getPrevTrackPointer() {
        return mPrevTrackPointer;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrackInstances(TrackInstances trackInstances) {
        mTrackInstances = trackInstances;
    }

    public void setFirstTrackPointer(TrackPointer firstTrackPointer) {
        mFirstTrackPointer = firstTrackPointer;
    }

    public void setLastTrackPointer(TrackPointer lastTrackPointer) {
        mLastTrackPointer = lastTrackPointer;
    }

    public void setNextTrackPointer(TrackPointer nextTrackPointer) {
        mNextTrackPointer = nextTrackPointer;
    }

    public void setPrevTrackPointer(TrackPointer prevTrackPointer) {
        mPrevTrackPointer = prevTrackPointer;
    }
}
