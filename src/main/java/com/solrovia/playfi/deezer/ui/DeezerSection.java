/*
 * Seven constants with no fields or methods; values() returns them in declaration order.
 */
package com.solrovia.playfi.deezer.ui;

public enum DeezerSection {
    ALBUM,
    QUEUE,
    PLAYLIST,
    SEARCH,
    CHARTS,
    MP3,
    ARTIST;

}
