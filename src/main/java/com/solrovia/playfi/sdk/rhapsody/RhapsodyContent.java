package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * One content entry of a post: its text in a media type ("WEB", ...).
 */
public class RhapsodyContent implements Serializable {

    private static final long serialVersionUID = 8188802732703046010L;

    private String mMediaType;
    private String mContent;

    public String getMediaType() {
        return mMediaType;
    }

    public String getContent() {
        return mContent;
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
