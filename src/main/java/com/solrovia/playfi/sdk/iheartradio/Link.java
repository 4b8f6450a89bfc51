package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mNext;

    public String getNext() {
        return mNext;
    }
}
