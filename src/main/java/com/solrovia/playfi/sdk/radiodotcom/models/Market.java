package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * A Radio.com market (a city or region whose stations can be listed).
 */
public class Market implements Serializable {
    private int mID;
    private String mDisplayName;

    public Market() {
    }

    public int getID() {
        return mID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }
}
