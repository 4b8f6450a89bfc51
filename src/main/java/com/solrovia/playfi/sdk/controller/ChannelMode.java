package com.solrovia.playfi.sdk.controller;

/**
 * Channel mode of speaker group or network speaker.
 *
 */
public enum ChannelMode {

    /**
     * Stereo mode.
     *
     */
    STEREO,

    /**
     * Left channel mode.
     *
     */
    STEREO_LEFT,

    /**
     * Right channel mode.
     *
     */
    STEREO_RIGHT
}
