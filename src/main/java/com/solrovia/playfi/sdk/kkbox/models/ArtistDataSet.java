/*
 * Pairs an array of Artist objects with Summary and Paging fields, each set and read on its own
 * with no cross-checks.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class ArtistDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Artist[] mArtists;
    private Summary mSummary;
    private Paging mPaging;

    public Artist[] getArtists() {
        return mArtists;
    }

    public Paging getPaging() {
        return mPaging;
    }

    public Summary getSummary() {
        return mSummary;
    }

    /**
     * Stores the given array reference, so later changes to that array show through getArtists.
     */
    public void setArtists(Artist[] artists) {
        mArtists = artists;
    }

    public void setPaging(Paging paging) {
        mPaging = paging;
    }

    public void setSummary(Summary summary) {
        mSummary = summary;
    }
}
