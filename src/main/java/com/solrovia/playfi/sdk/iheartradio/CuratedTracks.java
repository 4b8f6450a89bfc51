/*
 * Pairs an integer track id with a string id. The two-argument constructor sets both, and
 * afterwards only the track id can be changed, through setTrackId.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CuratedTracks implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mTrackId;
    /**
     * Has no setter, so it is fixed by the constructor or stays null.
     */
    private String mId;

    public CuratedTracks() {
    }

    public CuratedTracks(int trackId, String id) {
        mTrackId = trackId;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }
}
