/*
 * Holds one radio genre and its channels, bound by Gson. It has no setters, so only
 * deserialization fills it.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A genre of Deezer radio channels, with its radios.
 */
public class RadioCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long categoryId;
    @SerializedName("title")
    private String radioCategoryTitle;
    /**
     * The nested radios array becomes this list; null when the key is absent, not empty.
     */
    @SerializedName("radios")
    private java.util.List<Radio> listOfRadios;

    public long getCategoryId() {
        return categoryId;
    }

    public String getRadioCategoryTitle() {
        return radioCategoryTitle;
    }

    public java.util.List<Radio> getListOfRadios() {
        return listOfRadios;
    }
}
