package com.solrovia.playfi.sdk.tidal;

/**
 * Which items of a favourites list to sort. Native calls receive ordinal(); do not reorder the constants.
 */
public enum SortDirection {
    ALL
}
