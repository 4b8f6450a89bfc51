package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 *
 * A specific instance of a Track.
 */

public class TrackInstance implements Serializable {

    /**
     * Only this field's track tag takes part in equality. The shuffle pointer, event collector and
     * self values never affect equals.
     */
    private TrackDefinition mTrackDefinition;
    private TrackPointer mShuffleToggledTrackPointer;
    private String mPlaybackEventCollector;
    private String mSelf;

    /**
     * Checks whether another object is equal to this {@link TrackInstance}
     * <p>Instances may be equal if and only if their internal {@link TrackDefinition}'s are equal.
     * These in turn may be equal if the internal and unique Amazon track tags are the same.</p>
     *
     * @param o The object to check for equality.
     * @return True if the two instances are equal, false if they are not equal or not both instances of {@link TrackInstance}
     */
    @Override
    public boolean equals(Object o) {
        // Subclasses of TrackInstance also pass this check and are compared by track tag.
        if(o instanceof TrackInstance) {
            TrackInstance otherTrack = (TrackInstance) o;
            // Returns false when either side has no TrackDefinition or when this side's track tag
            // is null. A null tag on the other side also gives false, through String.equals.
            if(otherTrack.getTrackDefinition() != null && getTrackDefinition() != null && getTrackDefinition().getTrackTag() != null) {
                return getTrackDefinition().getTrackTag().equals(otherTrack.getTrackDefinition().getTrackTag());
            }

            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        if(getTrackDefinition() != null && getTrackDefinition().getTrackTag() != null) {
            return getTrackDefinition().getTrackTag().hashCode();
        }

        return 0;
    }

    /**
     * Getter for the mPlaybackEventCollector variable
     * @return the event collector
     */
    public String getPlaybackEventCollector() {
        return mPlaybackEventCollector;
    }

    /**
     * Getter for the mSelf variable
     * @return the TrackInstance 'self'
     */
    public String getSelf() {
        return mSelf;
    }

    /**
     * Getter for the mShuffleToggledTrackPointer variable
     * @return the shuffle toggled track pointer TrackPointer object
     */
    public TrackPointer getShuffleToggledTrackPointer() {
        return mShuffleToggledTrackPointer;
    }

    /**
     * Getter for the mTrackDefinition variable
     * @return the TrackDefinition object
     */
    public TrackDefinition getTrackDefinition() {
        return mTrackDefinition;
    }

    /**
     * Setter for the mPlaybackEventCollector variable
     * @param mPlaybackEventCollector the event collector to set
     */
    public void setPlaybackEventCollector(String mPlaybackEventCollector) {
        this.mPlaybackEventCollector = mPlaybackEventCollector;
    }

    /**
     * Setter for the mSelf variable
     * @param mSelf the TrackInstance 'self' variable
     */
    public void setSelf(String mSelf) {
        this.mSelf = mSelf;
    }

    /**
     * Setter for the mShuffleToggledTrackPointer variable
     * @param mShuffleToggledTrackPointer the shuffle toggled track pointer TrackPointer object
     */
    public void setShuffleToggledTrackPointer(TrackPointer mShuffleToggledTrackPointer) {
        this.mShuffleToggledTrackPointer = mShuffleToggledTrackPointer;
    }

    /**
     * Setter for the mTrackDefinition variable
     * @param mTrackDefinition the TrackDefinition object to set
     */
    public void setTrackDefinition(TrackDefinition mTrackDefinition) {
        this.mTrackDefinition = mTrackDefinition;
    }

    @Override
    public String toString() {
        return "TrackInstance{" +
                "mTrackDefinition=" + mTrackDefinition +
                ", mShuffleToggledTrackPointer=" + mShuffleToggledTrackPointer +
                ", mPlaybackEventCollector='" + mPlaybackEventCollector + '\'' +
                ", mSelf='" + mSelf + '\'' +
                '}';
    }

    /**
     * Changing this value makes previously serialized TrackInstance data fail to deserialize.
     */
    private static final long serialVersionUID = -4842617245559319095L;
}
