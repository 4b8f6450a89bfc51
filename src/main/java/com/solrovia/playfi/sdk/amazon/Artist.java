/*
 * Serializable holder of one artist name, written and read through a plain setter and getter.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Artist of an Amazon track or item.
 */
public class Artist implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until setArtistName is called.
     */
    private String mArtistName;

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }
}
