package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Categories, or channels grouped as one category.
 */
public class CategoryDataSet implements Serializable {
    private Category[] mCategories;
    private Channel[] mChannels;

    public CategoryDataSet() {
    }

    public Category[] getCategories() {
        return mCategories;
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public void setCategories(Category[] categories) {
        this.mCategories = categories;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }
}
