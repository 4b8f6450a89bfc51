package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An HLS stream address of a channel or episode, named "primary" or "secondary", in a size
 * ("SMALL", "LARGE").
 */
public class HlsAudioInfo implements Serializable {
    private String mName;
    private String mSize;
    private String mUrl;

    public HlsAudioInfo() {
    }

    public String getName() {
        return mName;
    }

    public String getSize() {
        return mSize;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
