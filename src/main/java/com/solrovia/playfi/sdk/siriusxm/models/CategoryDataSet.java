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

    /** The channels also stand as the set's one category, where the channel lists read them. */
    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
        ChannelInfoDataSet channelInfo = new ChannelInfoDataSet();
        channelInfo.setChannels(channels);
        Category category = new Category();
        category.setChannelInfoDataSet(channelInfo);
        this.mCategories = new Category[]{category};
    }
}
