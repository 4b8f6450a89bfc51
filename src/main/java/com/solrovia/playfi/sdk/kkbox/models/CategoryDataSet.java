/*
 * Groups an array of Category objects with Summary and Paging fields in the same shape as the
 * album and artist data sets; each field is set and read on its own.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class CategoryDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Category[] mCategories;
    private Summary mSummary;
    private Paging mPaging;

    /**
     * Null if setCategories was never called.
     */
    public Category[] getCategories() {
        return mCategories;
    }

    public Paging getPaging() {
        return mPaging;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public void setCategories(Category[] categories) {
        mCategories = categories;
    }

    public void setPaging(Paging paging) {
        mPaging = paging;
    }

    public void setSummary(Summary summary) {
        mSummary = summary;
    }
}
