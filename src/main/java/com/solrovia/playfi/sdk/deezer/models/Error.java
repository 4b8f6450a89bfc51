/*
 * Holds the error object of an API answer, bound by Gson from the keys type, message and code. It
 * has no setters.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An error answered by the Deezer API.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;
    /**
     * Stays 0 when the answer carries no code.
     */
    @SerializedName("code")
    private int code;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
