/*
 * Lists the session kinds, each given four fixed flags at declaration in constructor order:
 * playable, volume supported, grouping and persistent. The getters return these flags as they are,
 * except isPersistentGrouping, which combines two of them.
 */
package com.solrovia.playfi.sdk.controller;

public enum SessionType {
    /**
     * Spotify playback.
     */
    PLAYFI_SPOTIFY_SESSION(true, false, true, true),
    PLAYFI_REMOTE_VOLUME_SESSION(true, true, true, true),
    PLAYFI_DIRECT_STREAM_SESSION(true, true, true, true),
    PLAYFI_REDISTRIBUTION_SESSION(false, true, true, false),
    PLAYFI_TV_MULTIROOM_SESSION(false, true, true, true),
    /**
     * External-source sessions have every flag false, so each getter returns false for them.
     */
    PLAYFI_EXTERNAL_SOURCE_SESSION(false, false, false, false),
    PLAYFI_ALEXA_AVS_SESSION(true, true, true, true),
    PLAYFI_ALEXA_3PDA_SESSION(true, true, true, true),
    PLAYFI_WINDOWS_VIDEO_SESSION(false, true, true, true),
    /**
     * QPlay media renderer.
     */
    PLAYFI_QPLAY_DMR_SESSION(true, true, true, true),
    /**
     * DMR media renderer.
     */
    PLAYFI_DMR_SESSION(false, true, true, true),
    /**
     * Airplay 2 playback.
     */
    PLAYFI_AIRPLAY2_SESSION(false, true, true, true),
    /**
     * Google Cast.
     */
    PLAYFI_GOOGLE_CAST_SESSION(false, true, true, true),
    /**
     * Local sessions only support grouping; with persistent false, isPersistentGrouping returns
     * false.
     */
    PLAYFI_LOCAL_SESSION(false, false, true, false),
    /**
     * This semicolon ends the constant list and is required because fields and methods follow.
     */
    ;

    private final boolean playable;
    private final boolean volumeSupported;
    private final boolean grouping;
    private final boolean persistent;

    SessionType(boolean playable, boolean volumeSupported, boolean grouping, boolean persistent) {
        this.playable = playable;
        this.volumeSupported = volumeSupported;
        this.grouping = grouping;
        this.persistent = persistent;
    }

    @Deprecated
    public boolean getGrouping() { return this.grouping; }

    @Deprecated
    public boolean getPlayable() {
        return this.playable;
    }

    @Deprecated
    boolean getVolumeSupported() {
        return this.volumeSupported;
    }

    /**
     * Indicates if this session has persistent grouping.
     */
    @Deprecated
    public boolean isPersistentGrouping() {
        // True only when both flags hold: direct stream gives true, while redistribution (grouping
        // true, persistent false) gives false.
        return getGrouping() && this.persistent;
    }
}
