/*
 * Both fields start null and are set on their own. Nothing here stops both or neither being
 * filled, so readers should null-check each one before use.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * One content list: a channel listing or on-demand shows.
 */
public class ContentData implements Serializable {
    private ChannelListing mChannelListing;
    private AODShow[] mAodShows;

    public ContentData() {
    }

    public ChannelListing getChannelListing() {
        return mChannelListing;
    }

    public AODShow[] getAodShows() {
        return mAodShows;
    }

    public void setChannelListing(ChannelListing channelListing) {
        this.mChannelListing = channelListing;
    }

    public void setAodShows(AODShow[] aodShows) {
        this.mAodShows = aodShows;
    }
}
