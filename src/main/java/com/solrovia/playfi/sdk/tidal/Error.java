package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * The error body the native library fills in when TIDAL answers a request with an error.
 */
public class Error implements Serializable {

    private int mStatus;
    private int mSubStatus;
    private String mUserMessage;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int value) {
        mStatus = value;
    }

    public int getSubStatus() {
        return mSubStatus;
    }

    public void setSubStatus(int value) {
        mSubStatus = value;
    }

    public String getUserMessage() {
        return mUserMessage;
    }

    public void setUserMessage(String value) {
        mUserMessage = value;
    }
}
