/*
 * Holds one radio channel bound by Gson from the keys id, title and picture. Setters allow every
 * field to be filled by hand as well.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A Deezer radio channel, as the API's JSON names it.
 */
public class Radio implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    private long radioId;
    @SerializedName("title")
    private String radioTitle;
    /**
     * Null when the JSON has no picture key.
     */
    @SerializedName("picture")
    private String thumbnailUrl;

    public long getRadioId() {
        return radioId;
    }

    public String getRadioTitle() {
        return radioTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public void setRadioTitle(String radioTitle) {
        this.radioTitle = radioTitle;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
