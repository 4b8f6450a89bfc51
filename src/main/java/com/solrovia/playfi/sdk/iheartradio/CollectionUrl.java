package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CollectionUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mImage;

    public String getImage() {
        return mImage;
    }
}
