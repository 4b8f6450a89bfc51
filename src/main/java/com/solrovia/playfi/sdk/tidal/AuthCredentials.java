package com.solrovia.playfi.sdk.tidal;

/**
 * A client id and secret the app identifies itself with to TIDAL.
 */
public class AuthCredentials {

    private String mClientId;
    private String mClientSecret;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String value) {
        mClientId = value;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public void setClientSecret(String value) {
        mClientSecret = value;
    }
}
