package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * An image of a browse item or track.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
