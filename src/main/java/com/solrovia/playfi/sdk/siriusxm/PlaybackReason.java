/*
 * Lists three playback reason values, used as plain markers without data.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum PlaybackReason {
    CHANNEL_BUFFER,
    SWITCH_PLAYBACK,
    EPISODE
}
