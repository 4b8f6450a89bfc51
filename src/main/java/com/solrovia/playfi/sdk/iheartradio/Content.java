/*
 * Read-only item with a long id and a description; having no setters, both fields change only
 * through Java deserialization or reflection.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mId;
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public long getId() {
        return mId;
    }
}
