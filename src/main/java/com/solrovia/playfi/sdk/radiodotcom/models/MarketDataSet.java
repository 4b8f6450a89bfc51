package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Market} results.
 */
public class MarketDataSet implements Serializable {
    private Market[] mMarkets;

    public MarketDataSet() {
    }

    public Market[] getMarkets() {
        return mMarkets;
    }

    /**
     * The IDs of the markets on this page, in order, or null when there are no markets.
     */
    public int[] getMarketIDs() {
        if (mMarkets == null) {
            return null;
        }
        int[] ids = new int[mMarkets.length];
        for (int i = 0; i < mMarkets.length; i++) {
            ids[i] = mMarkets[i].getID();
        }
        return ids;
    }

    public void setMarkets(Market[] mMarkets) {
        this.mMarkets = mMarkets;
    }
}
