package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * The now-playing answer for a station: what it is playing at the moment.
 */
public class Event implements Serializable {
    private CurrentEventData mCurrentEventData;

    public Event() {
    }

    public CurrentEventData getCurrentEventData() {
        return mCurrentEventData;
    }

    public void setCurrentEventData(CurrentEventData mCurrentEventData) {
        this.mCurrentEventData = mCurrentEventData;
    }
}
