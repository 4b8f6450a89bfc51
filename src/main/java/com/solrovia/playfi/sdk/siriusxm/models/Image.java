package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An image of a {@link Channel}: its address and size ("SMALL", "LARGE", ...).
 */
public class Image implements Serializable {
    private String mUrl;
    private String mSize;

    public String getUrl() {
        return mUrl;
    }

    public String getSize() {
        return mSize;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public Image(String url) {
        this.mUrl = url;
    }
}
