/*
 * Serializable holder of a single playback URL string, stored and returned exactly as given and
 * null until setUrl is called.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Playback implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
