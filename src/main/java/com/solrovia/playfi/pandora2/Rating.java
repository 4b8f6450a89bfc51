package com.solrovia.playfi.pandora2;

/**
 * Enum to represent ratings: thumbs up, thumbs down or neutral.
 */
public enum Rating
{
    /**
     * Declaration order fixes ordinal(): THUMBS_DOWN is 0 and NEUTRAL is 2.
     */
    THUMBS_DOWN, THUMBS_UP, NEUTRAL
}
