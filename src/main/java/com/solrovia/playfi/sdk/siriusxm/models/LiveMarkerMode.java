package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Which markers a live tune returns. The ordinal is sent to the native library.
 */
public enum LiveMarkerMode {
    LIVE_ALL_SEPERATE
}
