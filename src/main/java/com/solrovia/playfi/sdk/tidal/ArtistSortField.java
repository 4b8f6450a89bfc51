package com.solrovia.playfi.sdk.tidal;

/**
 * Sort fields of artists. Native calls receive ordinal(); do not reorder the constants.
 */
public enum ArtistSortField {
    NAME,
    DATE
}
