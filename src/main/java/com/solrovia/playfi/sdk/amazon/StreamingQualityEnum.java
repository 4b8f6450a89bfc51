package com.solrovia.playfi.sdk.amazon;

/**
 * Streaming qualities a user can choose. The ordinal is what is stored in the preferences and
 * handed to the native side.
 */
public enum StreamingQualityEnum {
    STANDARD,
    HD,
    ULTRA_HD_48KHz,
    ULTRA_HD_96KHz,
    ULTRA_HD_192KHz;

    /**
     * Maps a stored ordinal back; an unknown value gives STANDARD.
     */
    public static StreamingQualityEnum fromValue(int value) {
        for (StreamingQualityEnum quality : values()) {
            if (quality.ordinal() == value) {
                return quality;
            }
        }
        return STANDARD;
    }
}
