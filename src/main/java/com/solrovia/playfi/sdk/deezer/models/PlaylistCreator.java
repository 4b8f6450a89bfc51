/*
 * Holds a playlist's creator as Gson binds it from the keys id and name. It has no setters.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user who made a Deezer playlist.
 */
public class PlaylistCreator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the JSON has no id.
     */
    @SerializedName("id")
    private long creatorId;
    @SerializedName("name")
    private String creatorName;

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
