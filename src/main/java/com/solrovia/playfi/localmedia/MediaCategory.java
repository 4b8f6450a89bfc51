/*
 * Names the library views, each paired with a lowercase string that fromValue maps back to the
 * constant.
 */
package com.solrovia.playfi.localmedia;

public enum MediaCategory {
    SONGS("songs"),
    ARTISTS("artists"),
    ALBUMS("albums"),
    GENRES("genres"),
    FOLDERS("folders"),
    PLAYLISTS("playlists"),
    PODCASTS("podcasts"),
    SEARCH("search");

    /**
     * Matches ignoring case, so "Albums" gives ALBUMS; unknown text returns null, and a null
     * argument throws NullPointerException.
     */
    public static MediaCategory fromValue(String category) {
        for (MediaCategory aType : MediaCategory.values()) {
            if (category.equalsIgnoreCase(aType.getValue())) {
                return aType;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    private String value;

    private MediaCategory(String value) {
        this.value = value;
    }
}
