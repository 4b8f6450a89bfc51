/*
 * Names one favorite by its channel id and a free-form type string. Nothing here checks the type
 * against allowed values, so comparisons such as one against "live" are left to callers.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * A favorite channel: its id and type ("live" or on demand).
 */
public class FavoriteSetting implements Serializable {
    private String mChannelId;
    private String mChannelType;

    public FavoriteSetting() {
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelType() {
        return mChannelType;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setChannelType(String channelType) {
        this.mChannelType = channelType;
    }
}
