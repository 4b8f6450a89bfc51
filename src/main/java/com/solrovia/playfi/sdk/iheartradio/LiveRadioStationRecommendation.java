/*
 * Holds recommended live station ids as an int array; the setter keeps and the getter returns that
 * same array, so edits through either are shared.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class LiveRadioStationRecommendation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int[] mLiveRadioStationRecs;

    public int[] getLiveRadioStationRecs() {
        return mLiveRadioStationRecs;
    }

    public void setLiveRadioStationRecs(int[] liveRadioStationRecs) {
        mLiveRadioStationRecs = liveRadioStationRecs;
    }
}
