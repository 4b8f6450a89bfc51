/*
 * Holds the settings of a custom station: a name, a seed track, an optional featured station id
 * and a station type. All of these are set through setters, and this class has no getters.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CustomRadio implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mRadioStationName;
    private int mTrackSeed;
    /**
     * Boxed Integer, so it can be null when no featured station is given, while mTrackSeed
     * defaults to 0.
     */
    private Integer mFeaturedStationId;
    private String mStationType;

    public void setFeaturedStationId(Integer featuredStationId) {
        mFeaturedStationId = featuredStationId;
    }

    public void setRadioStationName(String radioStationName) {
        mRadioStationName = radioStationName;
    }

    public void setStationType(String stationType) {
        mStationType = stationType;
    }

    public void setTrackSeed(int trackSeed) {
        mTrackSeed = trackSeed;
    }
}
