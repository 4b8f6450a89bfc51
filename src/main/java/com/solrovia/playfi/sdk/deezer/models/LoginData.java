/*
 * Holds the result of a sign-in, bound by Gson from the keys access_token and expires. Setters
 * also let it be filled by hand.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * What a Deezer sign-in gives: the access token and its lifetime in seconds.
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the answer has no access_token.
     */
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Stays 0 when the answer omits expires.
     */
    @SerializedName("expires")
    private long expires;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpires() {
        return expires;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }
}
