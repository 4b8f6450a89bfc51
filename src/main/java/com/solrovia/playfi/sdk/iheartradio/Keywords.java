/*
 * Holds a keyword's id, name, content type and image address; with no setters, a new instance
 * reads id 0 and null strings until deserialization or similar fills them.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Keywords implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mId;
    private String mName;
    private String mContentType;
    private String mImageUrl;

    public String getContentType() {
        return mContentType;
    }

    public long getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }
}
