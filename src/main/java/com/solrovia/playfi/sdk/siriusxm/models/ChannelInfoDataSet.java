package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The channels of a {@link Category}.
 */
public class ChannelInfoDataSet implements Serializable {
    private Channel[] mChannels;

    public ChannelInfoDataSet() {
    }

    public Channel[] getChannels() {
        return mChannels;
    }

    public void setChannels(Channel[] channels) {
        this.mChannels = channels;
    }

    /**
     * The ids of the channels, in order; channels without an id are left out.
     */
    public List<String> getChannelsIds() {
        List<String> ids = new ArrayList<>();
        if (mChannels != null) {
            for (Channel channel : mChannels) {
                if (channel != null && channel.getChannelId() != null) {
                    ids.add(channel.getChannelId());
                }
            }
        }
        return ids;
    }
}
