package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * An error the Radio.com server reported, carried by {@link RadioDotComException}.
 */
public class Error implements Serializable {
    private String mTitle;

    public Error() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
