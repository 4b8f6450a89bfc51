package com.solrovia.playfi.sdk.deezer;

/**
 * The kind of a search kept in the search history.
 */
public enum SearchCategory {
    TRACKS
}
