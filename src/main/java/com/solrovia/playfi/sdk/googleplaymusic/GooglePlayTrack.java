/*
 * Value object for one library song. The eight-argument constructor fills every field except
 * playlistEntry, which only setPlaylistEntry assigns. getThumbnailUrl satisfies AlbumArtResult
 * with the track's album art URL.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.io.Serializable;

/**
 * A song of the user's library, as the native library returns it.
 */
public class GooglePlayTrack implements AlbumArtResult, Serializable {

    private String trackID;
    private String trackName;
    private String artistName;
    private String albumName;
    private String albumArtUrl;
    private String genreName;
    /**
     * Stays null unless setPlaylistEntry is called; neither constructor touches it.
     */
    private String playlistEntry;
    /**
     * With the no-argument constructor, trackNumber and duration are 0 and every String field is
     * null.
     */
    private int trackNumber;
    private long duration;

    public GooglePlayTrack() {
    }

    public GooglePlayTrack(String trackID, String trackName, String artistName, String albumName, String albumArtUrl, String genreName, int trackNumber, long duration) {
        this.trackID = trackID;
        this.trackName = trackName;
        this.artistName = artistName;
        this.albumName = albumName;
        this.albumArtUrl = albumArtUrl;
        this.genreName = genreName;
        this.trackNumber = trackNumber;
        this.duration = duration;
    }

    public String getTrackID() {
        return trackID;
    }

    public String getTrackName() {
        return trackName;
    }

    /**
     * Returns the artist name stored at construction; no other state is read.
     */
    public String getArtistNameForCurrentTrack() {
        return artistName;
    }

    public String getAlbumNameForCurrentTrack() {
        return albumName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The entry id of this track in the playlist it was listed from, or null.
     */
    public String getPlaylistEntry() {
        return playlistEntry;
    }

    public void setPlaylistEntry(String playlistEntry) {
        this.playlistEntry = playlistEntry;
    }

    @Override
    public String getThumbnailUrl() {
        return albumArtUrl;
    }
}
