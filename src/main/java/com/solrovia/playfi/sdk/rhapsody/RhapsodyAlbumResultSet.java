/*
 * Holds an array of albums and an int offset; this is the object that the album queries in
 * PlayFiRhapsodySDKJNI return, and the array is stored and handed back as is.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;
import java.util.Arrays;

public class RhapsodyAlbumResultSet implements Serializable {

    /**
     * added for serialization support
     */
    private static final long serialVersionUID = 2358100778444683813L;
    private RhapsodyAlbum[] mAlbums;
    /**
     * Reads 0 until setOffset is called, and nothing here ties it to the array length.
     */
    private int mOffset;

    public RhapsodyAlbum[] getAlbums() {
        return mAlbums;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setAlbums(RhapsodyAlbum[] albums) {
        this.mAlbums = albums;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    @Override
    public String toString() {
        return "RhapsodyAlbumResultSet{" +
                "mAlbums=" + Arrays.toString(mAlbums) +
                ", mOffset=" + mOffset +
                '}';
    }
}
