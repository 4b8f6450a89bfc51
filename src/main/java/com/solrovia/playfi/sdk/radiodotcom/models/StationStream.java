package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One stream address of a {@link Station}.
 */
public class StationStream implements Serializable {
    private String mURL;

    public StationStream() {
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }
}
