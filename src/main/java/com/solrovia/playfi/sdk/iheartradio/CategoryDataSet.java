/*
 * Carries the category array of one service answer. getCategories returns null until setCategories
 * stores an array, then returns that same reference.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CategoryDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Category[] mCategories;

    public Category[] getCategories() {
        return mCategories;
    }

    public void setCategories(Category[] categories) {
        mCategories = categories;
    }
}
