/*
 * Bundles an array of Album objects with a Summary and a Paging object, each read and replaced
 * through its own getter and setter; every field is null until its setter runs.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class AlbumDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Album[] mAlbums;
    private Summary mSummary;
    private Paging mPaging;

    /**
     * Returns the stored array itself, not a copy.
     */
    public Album[] getAlbums() {
        return mAlbums;
    }

    public Paging getPaging() {
        return mPaging;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public void setAlbums(Album[] albums) {
        mAlbums = albums;
    }

    public void setPaging(Paging paging) {
        mPaging = paging;
    }

    public void setSummary(Summary summary) {
        mSummary = summary;
    }
}
