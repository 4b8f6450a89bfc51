/*
 * Holds an array of artists and an int offset, the object that the artist queries in
 * PlayFiRhapsodySDKJNI return; the setter stores the array reference as given and the getter
 * returns that same reference.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyArtistResultSet implements Serializable {

    /**
     * added for serialization support
     */
    private static final long serialVersionUID = 3930332177056898127L;

    private RhapsodyArtist[] mArtists;
    /**
     * Reads 0 if never set, and the class does not check it against the array.
     */
    private int mOffset;

    public RhapsodyArtist[] getArtists() {
        return mArtists;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setArtists(RhapsodyArtist[] artists) {
        this.mArtists = artists;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    @Override
    public String toString() {
        return "RhapsodyArtistResultSet{" +
                "mArtists=" + Arrays.toString(mArtists) +
                ", mOffset=" + mOffset +
                '}';
    }
}
