package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * One entry of a playlist: the track it holds and the entry's own id (used to remove it).
 */
public class GooglePlayPlaylistContent {

    private String trackId;
    private String playlistEntryId;

    public GooglePlayPlaylistContent() {
    }

    public GooglePlayPlaylistContent(String trackId, String playlistEntryId) {
        this.trackId = trackId;
        this.playlistEntryId = playlistEntryId;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getPlaylistEntryId() {
        return playlistEntryId;
    }
}
