/*
 * Pairs an array of talk stations with an error array, both set and read through plain accessors.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class TalkStationDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private TalkStation[] mTalkStations;
    /**
     * Null until setErrors is called, so null and an empty array are different states for callers.
     */
    private Error[] mErrors;

    public Error[] getErrors() {
        return mErrors;
    }

    public TalkStation[] getTalkStations() {
        return mTalkStations;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setTalkStations(TalkStation[] talkStations) {
        mTalkStations = talkStations;
    }
}
