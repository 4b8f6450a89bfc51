/*
 * Pairs an error array with an array of live stations; only the stations have a setter, named
 * setLiveStation, and both arrays are kept and returned by reference, null until set.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class LiveStationDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Error[] mErrors;
    private LiveStation[] mLivestations;

    public Error[] getErrors() {
        return mErrors;
    }

    public LiveStation[] getLivestations() {
        return mLivestations;
    }

    public void setLiveStation(LiveStation[] livestations) {
        mLivestations = livestations;
    }
}
