/*
 * Describes one station by name, description, integer id and a station type string, all exposed
 * through plain accessors.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Station implements Serializable {

    /**
     * Kept fixed so serialized stations stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String mName;
    private String mDescription;
    /**
     * An int, unlike the string ids in State and Playlists, and it reads 0 until setStationId is
     * called.
     */
    private int mStationId;
    private String mStationType;

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public int getStationId() {
        return mStationId;
    }

    public String getStationType() {
        return mStationType;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStationId(int stationId) {
        mStationId = stationId;
    }

    public void setStationType(String stationType) {
        mStationType = stationType;
    }
}
