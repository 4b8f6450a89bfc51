package com.solrovia.playfi.sdk.player;

/**
 * Represents the possible audio qualities: STANDARD, HIGH, and MAX.
 */
@Deprecated
public enum AudioQuality {
    /**
     * Reordering these constants changes their ordinal values.
     */
    STANDARD, 
    HIGH, 
    MAX
}
