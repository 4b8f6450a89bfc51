package com.solrovia.playfi.pandora2;

/**
 * Options by which items may be sorted: alphabetically or by recent play.
 */
public enum SortOrder
{
    /**
     * Declaration order fixes ordinal(): SORT_ALPHABETICALLY is 0 and SORT_RECENTLY_PLAYED is 1.
     */
    SORT_ALPHABETICALLY, SORT_RECENTLY_PLAYED
}
