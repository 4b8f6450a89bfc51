/*
 * Carries a result page of custom radio entries together with a hit count and an error array.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class RecentPlayListInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CustomRadioInfo[] mHits;
    /**
     * Set separately from mHits, so it need not equal the array length, and it reads 0 until
     * setHitsCount is called.
     */
    private int mHitsCount;
    private Error[] mErrors;

    public Error[] getErrors() {
        return mErrors;
    }

    public CustomRadioInfo[] getHits() {
        return mHits;
    }

    public int getHitsCount() {
        return mHitsCount;
    }

    public void setHits(CustomRadioInfo[] hits) {
        mHits = hits;
    }

    public void setHitsCount(int hitsCount) {
        mHitsCount = hitsCount;
    }
}
