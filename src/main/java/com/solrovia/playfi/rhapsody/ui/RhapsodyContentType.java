/*
 * Maps Rhapsody content categories to their string values and to the player's content type
 * strings. fromValue does a case-insensitive search over values() and returns null for null or
 * unmatched input. toPlayerContentType turns each constant into a ContentType2 value.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.sdk.player.ContentType2;

public enum RhapsodyContentType {
    ALBUM("ALBUM"),
    ARTIST("ARTIST"),
    FAVORITE("FAVORITE"),
    GENRE("GENRE"),
    QUEUE("QUEUE"),
    PLAYLIST("PLAYLIST"),
    POST("POST"),
    SEARCH("SEARCH"),
    TOP("TOP"),
    /**
     * The value is "LIBRARY", not the constant's name, so fromValue("library") returns
     * USER_LIBRARY.
     */
    USER_LIBRARY("LIBRARY");

    private final String value;

    RhapsodyContentType(String value) {
        this.value = value;
    }

    /**
     * Creates the RhapsodyContentType which matches the given string.
     *
     * @param theValue The string to match.
     * @return A matching RhapsodyContentType, or null if no match is found.
     */
    @Deprecated
    public static RhapsodyContentType fromValue(String theValue) {
        if (theValue != null) {
            for (RhapsodyContentType contentType : RhapsodyContentType.values()) {
                // Case is ignored, so "album" and "Album" both give ALBUM.
                if (theValue.equalsIgnoreCase(contentType.getValue())) {
                    return contentType;
                }
            }
        }
        return null;
    }

    @Deprecated
    public String getValue() {
        return value;
    }

    public static String toPlayerContentType(RhapsodyContentType rhapsodyContentType) {
        // Switching on a null argument throws NullPointerException before any case is reached.
        switch (rhapsodyContentType) {
            case ALBUM:
                return ContentType2.ALBUM.getValue();
            case ARTIST:
                return ContentType2.ARTIST.getValue();
            case FAVORITE:
                return ContentType2.FAVORITE.getValue();
            case GENRE:
                return ContentType2.GENRE.getValue();
            case PLAYLIST:
                return ContentType2.PLAYLIST.getValue();
            case USER_LIBRARY:
                return ContentType2.LIBRARY.getValue();
            case TOP:
                return ContentType2.POPULAR.getValue();
            // SEARCH and QUEUE both map to NO_CONTENT.
            case SEARCH:
            case QUEUE:
                return ContentType2.NO_CONTENT.getValue();
            // Of the declared constants, only POST reaches here and gets an empty string.
            default:
                return "";
        }
    }

}
