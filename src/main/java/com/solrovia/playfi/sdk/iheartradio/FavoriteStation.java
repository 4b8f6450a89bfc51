/*
 * Serializable favorite station reduced to a string id and a display name, both null until their
 * setters run.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class FavoriteStation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }
}
