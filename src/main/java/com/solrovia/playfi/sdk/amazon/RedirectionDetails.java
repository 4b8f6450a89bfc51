package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * A redirect answered by the server: its response code and the location to browse instead (relative to the requested path).
 */
public class RedirectionDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    private int mResponseCode;
    private String mRedirectionLocation;

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getRedirectionLocation() {
        return mRedirectionLocation;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public void setRedirectionLocation(String redirectionLocation) {
        mRedirectionLocation = redirectionLocation;
    }
}
