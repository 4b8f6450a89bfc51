/*
 * Wraps an array of Track entries. The array is kept by reference and is null until setTracks is
 * called.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class TrackDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Track[] mTracks;

    public Track[] getTracks() {
        return mTracks;
    }

    public void setTracks(Track[] tracks) {
        mTracks = tracks;
    }
}
