/*
 * Wraps an array of categories. The setter stores the reference unchanged and the getter returns
 * it, so callers share one array.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * One page of {@link Category} results.
 */
public class CategoryDataSet implements Serializable {
    private Category[] mCategory;

    public CategoryDataSet() {
    }

    public Category[] getCategory() {
        return mCategory;
    }

    public void setCategory(Category[] mCategory) {
        this.mCategory = mCategory;
    }
}
