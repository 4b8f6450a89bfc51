/*
 * Keeps the result of one sign-in as set: the user id as a long, 0 until set, and the name, tokens
 * and country code as strings, null until set. No field is transient, so serializing a LoginData
 * writes both tokens with it, and nothing here refreshes or expires them.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * Tokens and user of a TIDAL sign-in.
 */
public class LoginData implements Serializable {

    private long mUserId;
    private String mUserName;
    private String mAccessToken;
    private String mRefreshToken;
    private String mCountryCode;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long value) {
        mUserId = value;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String value) {
        mUserName = value;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String value) {
        mAccessToken = value;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String value) {
        mRefreshToken = value;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String value) {
        mCountryCode = value;
    }
}
