/*
 * Holds one album's data on top of the id and name from RhapsodyItem: an artist, a long release
 * value, a type, tags, images and tracks, each read and written through plain accessors with no
 * copying or checks.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyAlbum extends RhapsodyItem {

    /**
     * added for serialization support
     */
    private static final long serialVersionUID = 18701718674060621L;
    private RhapsodyArtist mArtist;
    private long mReleased;
    /**
     * Typed as RhapsodyItem, not a string, so the type carries its own id and name.
     */
    private RhapsodyItem mType;
    private String[] mTags;
    private RhapsodyImage[] mImages ;
    private RhapsodyTrack[] mTracks;



    public RhapsodyArtist getArtist() {
        return mArtist;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this album; the other
     * array getters behave the same way.
     */
    public RhapsodyImage[] getImages() {
        return mImages;
    }

    public long getReleased() {
        return mReleased;
    }

    public String[] getTags() {
        return mTags;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public RhapsodyItem getType() {
        return mType;
    }

    public void setArtist(RhapsodyArtist artist) {
        this.mArtist = artist;
    }

    /**
     * Creates an empty RhapsodyArtist only when none is set, then names it; if an artist was set
     * through setArtist, that same shared object is renamed in place.
     */
    public void setArtistName(String name) {
        if(mArtist == null){
            mArtist = new RhapsodyArtist();
        }
        this.mArtist.setName(name);
    }

    public void setImages(RhapsodyImage[] images) {
        this.mImages = images;
    }

    public void setReleased(long released) {
        this.mReleased = released;
    }

    public void setTags(String[] tags) {
        this.mTags = tags;
    }

    public void setTracks(RhapsodyTrack[] tracks) {
        this.mTracks = tracks;
    }

    public void setType(RhapsodyItem type) {
        this.mType = type;
    }

    /**
     * Arrays.toString prints a null array as null, and mReleased is shown in quotes even though it
     * is a long.
     */
    @Override
    public String toString() {
        return "RhapsodyAlbum{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mArtist=" + mArtist +
                ", mReleased='" + mReleased + '\'' +
                ", mType=" + mType +
                ", mTags=" + Arrays.toString(mTags) +
                ", mImages=" + Arrays.toString(mImages) +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }
}
