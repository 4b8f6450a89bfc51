package com.solrovia.playfi.sdk.tidal;

/**
 * Sort fields of playlists. Native calls receive ordinal(); do not reorder the constants.
 */
public enum SortOrder2 {
    NAME,
    DATE
}
