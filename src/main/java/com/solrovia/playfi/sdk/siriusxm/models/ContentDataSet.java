/*
 * Groups several content lists with the categories and module settings that come with them. Each
 * of the three fields is set and read on its own and starts null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Content lists (channel lineups, on-demand shows) and the categories built from them.
 */
public class ContentDataSet implements Serializable {
    private ContentData[] mContentsData;
    private Category[] mCategories;
    /**
     * Carries the refresh interval, in seconds, for the content lists. It stays null until a
     * setter supplies it, so callers must check it before reading the frequency.
     */
    private ModuleData mModuleData;

    public ContentDataSet() {
    }

    public ContentData[] getContentsData() {
        return mContentsData;
    }

    public Category[] getCategories() {
        return mCategories;
    }

    public ModuleData getModuleData() {
        return mModuleData;
    }

    public void setContentsData(ContentData[] contentsData) {
        this.mContentsData = contentsData;
    }

    public void setCategories(Category[] categories) {
        this.mCategories = categories;
    }

    public void setModuleData(ModuleData moduleData) {
        this.mModuleData = moduleData;
    }
}
