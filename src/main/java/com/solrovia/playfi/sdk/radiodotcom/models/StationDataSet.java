/*
 * Wraps one array of Station objects; the getter returns the same reference the setter stored, or
 * null before any set.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Station} results.
 */
public class StationDataSet implements Serializable {
    private Station[] mStations;

    public StationDataSet() {
    }

    public Station[] getStations() {
        return mStations;
    }

    public void setStations(Station[] mStations) {
        this.mStations = mStations;
    }
}
