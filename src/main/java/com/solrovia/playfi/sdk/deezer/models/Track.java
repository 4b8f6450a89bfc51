/*
 * Holds one track bound by Gson from the API's JSON keys, adding playbackURL, which no key fills.
 * Setters rebuild id, title, artist, album and playbackURL by hand.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Deezer track, as the API's JSON names it. The stream answer also carries the encrypted stream URL, which the SDK decrypts into the playback URL.
 */
public class Track extends com.solrovia.playfi.sdk.controller.SongMetadata {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    /**
     * Stays 0 when the JSON has no duration.
     */
    @SerializedName("duration")
    private int duration;
    /**
     * Stays false when the key is absent.
     */
    @SerializedName("readable")
    private boolean readable;
    /**
     * The alternative key holds another track of the same type, so one track can nest another;
     * null when absent.
     */
    @SerializedName("alternative")
    private Track alternative;
    @SerializedName("artist")
    private Artist artist;
    @SerializedName("album")
    private Album album;
    @SerializedName("preview")
    private String preview;
    /**
     * Filled from stream_url as received; it is not a URL that can be played directly.
     */
    @SerializedName("stream_url")
    private String encryptedTrackURL;
    private String playbackURL;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isReadable() {
        return readable;
    }

    public Track getAlternative() {
        return alternative;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }

    public String getPreview() {
        return preview;
    }

    public String getEncryptedTrackURL() {
        return encryptedTrackURL;
    }

    public String getPlaybackURL() {
        return playbackURL;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the Deezer artist object held by this class.
     */
    public void setDeezerArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * Sets the Deezer album object held by this class.
     */
    public void setDeezerAlbum(Album album) {
        this.album = album;
    }

    public void setPlaybackURL(String playbackURL) {
        this.playbackURL = playbackURL;
    }
}
