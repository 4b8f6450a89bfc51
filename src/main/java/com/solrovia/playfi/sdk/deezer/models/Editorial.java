/*
 * Holds one editorial section bound by Gson from the keys id, name and picture. It has no setters,
 * so only deserialization fills it.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A Deezer editorial section (the Explore genres).
 */
public class Editorial implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    private long editorialId;
    @SerializedName("name")
    private String editorialTitle;
    @SerializedName("picture")
    private String thumbnailUrl;

    public long getEditorialId() {
        return editorialId;
    }

    public String getEditorialTitle() {
        return editorialTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
