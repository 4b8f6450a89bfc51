/*
 * Serializable pair of a category name and its integer id, both filled through setters after
 * construction.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mName;
    /**
     * Stays 0 until setCategoryId is called.
     */
    private int mCategoryId;

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setName(String name) {
        mName = name;
    }
}
