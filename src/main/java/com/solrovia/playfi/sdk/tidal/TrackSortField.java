/*
 * Track sort fields, sent to native code by ordinal: NAME 0 through INDEX 5.
 */
package com.solrovia.playfi.sdk.tidal;

public enum TrackSortField {
    NAME,
    ARTIST,
    DATE,
    ALBUM,
    LENGTH,
    INDEX
}
