/*
 * Search kinds with fixed numeric codes 0, 1 and 2; getMediaItems sends getCode() to the native
 * search.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

public enum GooglePlayMediaType {
    ARTISTS(0),
    ALBUMS(1),
    TRACKS(2);

    private final int code;

    GooglePlayMediaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
