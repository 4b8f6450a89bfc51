package com.solrovia.playfi.sdk.controller;

/**
 * Playfi device sorting order options.
 */
public enum SortOrder {
    DEFAULT,
    ALPHABETICAL,
    CONNECTED_TO_ZONE
}
