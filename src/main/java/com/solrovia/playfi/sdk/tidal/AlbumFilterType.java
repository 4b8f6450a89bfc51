package com.solrovia.playfi.sdk.tidal;

/**
 * Which of an artist's releases to list. Native calls receive ordinal(); do not reorder the constants.
 */
public enum AlbumFilterType {
    ALBUMS,
    EPS_AND_SINGLES,
    COMPILATIONS
}
