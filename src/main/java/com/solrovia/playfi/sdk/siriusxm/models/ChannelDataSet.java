package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Channel data: channel metadata, or the result of a live or on-demand tune.
 */
public class ChannelDataSet implements Serializable {
    private ChannelData[] mChannelsData;

    public ChannelDataSet() {
    }

    public ChannelData[] getChannelsData() {
        return mChannelsData;
    }

    public void setChannelsData(ChannelData[] channelsData) {
        this.mChannelsData = channelsData;
    }
}
