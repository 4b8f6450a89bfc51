/*
 * Holds a lineup's channels and categories as two independent arrays that start null. The setters
 * store the caller's array reference, and the getters hand back that same reference without
 * copying it.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The channels and categories of a lineup.
 */
public class ChannelListing implements Serializable {
    private Channel[] mChannels;
    private Category[] mCategories;

    public ChannelListing() {
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public Category[] getCategories() {
        return mCategories;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }

    public void setCategories(Category[] categories) {
        this.mCategories = categories;
    }
}
