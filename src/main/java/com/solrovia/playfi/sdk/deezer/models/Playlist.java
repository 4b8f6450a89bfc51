/*
 * Holds one playlist bound by Gson from the API's JSON keys, with a nested creator. Getters cover
 * all eight fields, and setters cover only id and title.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A Deezer playlist, as the API's JSON names it.
 */
public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long playlistId;
    @SerializedName("title")
    private String playlistTitle;
    /**
     * The track count from nb_tracks; it stays 0 when the key is absent.
     */
    @SerializedName("nb_tracks")
    private int noOfTracks;
    /**
     * Three image sizes come from separate keys: picture, picture_medium and picture_big. Any of
     * them is null when its key is absent.
     */
    @SerializedName("picture")
    private String thumbnailUrl;
    @SerializedName("picture_medium")
    private String coverMedium;
    @SerializedName("picture_big")
    private String coverBig;
    /**
     * is_loved_track marks the loved-tracks playlist; false when absent, so a missing flag reads
     * as an ordinary playlist.
     */
    @SerializedName("is_loved_track")
    private boolean playlistLoved;
    /**
     * Nested creator object; null when the JSON has no creator key.
     */
    @SerializedName("creator")
    private PlaylistCreator playlistCreator;

    public long getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverMedium() {
        return coverMedium;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public boolean isPlaylistLoved() {
        return playlistLoved;
    }

    public PlaylistCreator getPlaylistCreator() {
        return playlistCreator;
    }

    /**
     * Only id and title can be set by hand; everything else comes from JSON.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }
}
