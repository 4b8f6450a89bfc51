package com.solrovia.playfi.sdk.tidal;

/**
 * Sort order values.
 */
public enum SortOrder {
    /**
     * Ascending, then descending. The constants carry no data beyond name and ordinal.
     */
    ASC,
    DESC
}
