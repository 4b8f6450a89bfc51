package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * How stream addresses are returned by a tune request. The ordinal is sent to the native library.
 */
public enum HLSMode {
    NONE_HLS,
    VARIANT,
    CUSTOM
}
