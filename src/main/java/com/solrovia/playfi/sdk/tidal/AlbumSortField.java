package com.solrovia.playfi.sdk.tidal;

/**
 * Sort fields of albums. Native calls receive ordinal(); do not reorder the constants.
 */
public enum AlbumSortField {
    NAME,
    ARTIST,
    DATE,
    RELEASE_DATE
}
