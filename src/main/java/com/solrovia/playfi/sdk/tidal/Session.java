/*
 * Holds the session id, a long user id and the country code as set, with no checks; the user id
 * reads 0 and the strings null until their setters run.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * The signed-in user's TIDAL session.
 */
public class Session implements Serializable {

    private String mSessionId;
    private long mUserId;
    private String mCountryCode;

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String value) {
        mSessionId = value;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long value) {
        mUserId = value;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String value) {
        mCountryCode = value;
    }
}
