package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An art image of an {@link Album} in one size.
 */
public class CreativeArt implements Serializable {
    private String mSize;
    private String mUrl;

    public CreativeArt() {
    }

    public String getSize() {
        return mSize;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
