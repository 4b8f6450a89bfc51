/*
 * Explore categories with lowercase string values. Native requests send the ordinal instead, from
 * GENRE 0 through DISCOVERY 4.
 */
package com.solrovia.playfi.sdk.tidal;

public enum ExploreCategory {
    GENRE("genre"),
    MOODS("playlist"),
    FEATURED("featured"),
    RISING("rising"),
    DISCOVERY("discovery");

    private final String value;

    ExploreCategory(String value) {
        this.value = value;
    }

    @Deprecated
    public static ExploreCategory fromValue(String value) {
        // Matching ignores case, so "Playlist" yields MOODS. Null or no match returns null instead
        // of throwing.
        if (value != null) {
            ExploreCategory[] values = ExploreCategory.values();
            for (ExploreCategory blurbType : values) {
                if (value.equalsIgnoreCase(blurbType.getValue())) {
                    return blurbType;
                }
            }
        }
        return null;
    }

    @Deprecated
    public String getValue() {
        return value;
    }
}
