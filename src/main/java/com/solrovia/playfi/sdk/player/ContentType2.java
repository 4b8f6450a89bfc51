package com.solrovia.playfi.sdk.player;

/**
 * A list of the different types of content names.
 */
public enum ContentType2 {
    ALBUM("album"),
    ARTIST("artist"),
    CHARTS("charts"),
    DISCOVERY("discovery"),
    FEATURED("featured"),
    FAVORITE("favorite"),
    FLOW("flow"),
    GENRE("genre"),
    LIBRARY("library"),
    MIX("mix"),
    PLAYLIST("playlist"),
    POPULAR("popular"),
    PURCHASED("purchased"),
    RADIO("radio"),
    RISING("rising"),
    SCHEDULE("schedule"),
    SEARCH("search"),
    SONG("song"),
    PODCAST("podcast"),
    /**
     * NO_CONTENT carries an empty value. fromValue therefore only returns it for an empty input
     * string.
     */
    NO_CONTENT("");

    private final String value;

    ContentType2(String value) {
        this.value = value;
    }

    /**
     * Get the ContentType2 from an associated value.
     *
     * @param value The value to check for a match.
     * @return ContentType2 Will return null if no ContentType2 match was found.
     * @deprecated
     */
    @Deprecated
    public static ContentType2 fromValue(String value) {
        // Matching ignores case, so values must stay distinct regardless of case. Null or
        // unmatched input returns null, never NO_CONTENT.
        if (value != null) {
            for (ContentType2 v : values()) {
                if (value.equalsIgnoreCase(v.getValue())) {
                    return v;
                }
            }
        }

        return null;
    }

    /**
     * Get the value associated with the ContentType2
     *
     * @return String value
     * @deprecated
     */
    @Deprecated
    public String getValue() {
        return value;
    }
}
