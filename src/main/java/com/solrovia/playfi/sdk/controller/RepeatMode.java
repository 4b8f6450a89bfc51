package com.solrovia.playfi.sdk.controller;

/**
 * The media repeat mode of a player.
 */
@Deprecated
public enum RepeatMode {

    /**
     * Repeat Mode setting that indicates to disable repeat mode.
     */
    REPEAT_OFF,

    /**
     * Repeat Mode setting that indicates to repeat only the current track of music.
     */
    REPEAT_ONE,

    /**
     * Repeat Mode setting that indicates to repeat the entire playlist of music.
     */
    REPEAT_ALL;

}
