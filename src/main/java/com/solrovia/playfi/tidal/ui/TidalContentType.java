package com.solrovia.playfi.tidal.ui;

/**
 * What the add-to-playlist screen adds: its ordinal travels as the is_album int extra, so the
 * constants keep this order.
 */
public enum TidalContentType {
    TRACK,
    ALBUM,
    PLAYLIST;

    /**
     * The constant with that ordinal; TRACK for any other value.
     */
    public static TidalContentType fromInt(int ordinal) {
        TidalContentType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : TRACK;
    }
}
