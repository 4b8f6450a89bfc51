/*
 * Enumerates the Google Play Music browsing screens, each with a fixed integer code, from 0 to 14
 * in declaration order, that getCode returns.
 */
package com.solrovia.playfi.googleplaymusic;

public enum GooglePlayScreen {
    MAINMENU(0),
    SETTINGS(1),
    PLAYLISTS(2),
    PLAYLISTS_TRACKS(3),
    ALBUMS(4),
    ALBUMS_TRACKS(5),
    ARTISTS(6),
    SIMILAR_ARTIST(7),
    RADIO_CATEGORY(8),
    RADIO_CHANNEL(9),
    FAVORITE_ARTISTS(10),
    NOW_PLAYING_QUEUE_TRACKS(11),
    MY_MP3(12),
    GENRE_ALBUMS(13),
    ARTISTS_TRACKS(14);

    private final int code;
    private GooglePlayScreen(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
