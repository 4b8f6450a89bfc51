package com.solrovia.playfi.googleplaymusic;

/**
 * Enum represents the three possible tabs that Google Play Music can be browsed through.
 *
 */
public enum GooglePlayTab {
    ARTISTS,
    ALBUMS,
    TRACKS;

    /**
     * This static method returns the corresponding tab based on the index number.
     *
     * @param i The index number of the tab.
     *
     * @return One of the {@link GooglePlayTab} values
     */
    public static GooglePlayTab fromIndex(int i) {
        // i must be 0 to 2 in declaration order; any other value throws
        // ArrayIndexOutOfBoundsException.
        return values()[i];
    }
}
