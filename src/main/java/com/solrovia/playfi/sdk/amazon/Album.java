/*
 * Serializable holder of one album name, written and read through a plain setter and getter.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Album of an Amazon track.
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until setAlbumName is called.
     */
    private String mAlbumName;

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }
}
