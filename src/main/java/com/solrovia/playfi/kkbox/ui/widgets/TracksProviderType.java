/*
 * Lists four sources a track list can draw from, each holding an upper-case string that the
 * deprecated fromValue maps back to a constant without regard to case.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

public enum TracksProviderType {

    ALBUM("ALBUM"),
    SONG("SONG"),
    PLAYLIST("PLAYLIST"),
    SEARCH("SEARCH");

    private final String value;

    TracksProviderType(String value) {
        this.value = value;
    }

    @Deprecated
    public String getValue() {
        return value;
    }

    @Deprecated
    public static TracksProviderType fromValue(String value) {
        // Null or unmatched input returns null; "album" and "ALBUM" both give ALBUM.
        if (value != null) {
            for (TracksProviderType instance : TracksProviderType.values()) {
                if (value.equalsIgnoreCase(instance.getValue())) {
                    return instance;
                }
            }
        }
        return null;
    }
}
