/*
 * Holds the signed-in user, bound by Gson from the keys id, name, email, status, country and lang.
 * It has no setters, so only deserialization fills it.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The signed-in Deezer user. Status 0 is a free account, 1 and 2 are paid ones.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long userId;
    @SerializedName("name")
    private String userName;
    @SerializedName("email")
    private String userEmail;
    /**
     * Stays 0 when the answer has no status key, so a missing status reads as a free account.
     */
    @SerializedName("status")
    private int status;
    /**
     * country and lang are kept as raw strings, and each is null when its key is absent.
     */
    @SerializedName("country")
    private String country;
    @SerializedName("lang")
    private String language;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public int getStatus() {
        return status;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }
}
