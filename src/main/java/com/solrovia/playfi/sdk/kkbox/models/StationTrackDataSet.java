/*
 * Wraps the tracks of a station in a single TrackDataSet field that is set and read as is. It
 * carries no summary or paging of its own.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class StationTrackDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrackDataSet mTrackDataSet;

    public TrackDataSet getTrackDataSet() {
        return mTrackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        mTrackDataSet = trackDataSet;
    }
}
