/*
 * Groups one page of stations with a Summary, which holds a total count, and a Paging, which holds
 * this page's offset, limit and next link. The three fields are set independently, and any of them
 * may be null.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class StationDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Station[] mStations;
    private Summary mSummary;
    private Paging mPaging;

    public Paging getPaging() {
        return mPaging;
    }

    public Station[] getStations() {
        return mStations;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public void setPaging(Paging paging) {
        mPaging = paging;
    }

    public void setStations(Station[] stations) {
        mStations = stations;
    }

    public void setSummary(Summary summary) {
        mSummary = summary;
    }
}
