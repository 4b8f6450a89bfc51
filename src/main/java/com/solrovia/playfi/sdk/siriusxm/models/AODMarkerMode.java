package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Which markers an on-demand tune returns. The ordinal is sent to the native library.
 */
public enum AODMarkerMode {
    AOD_ALL_SEPERATE_CUE_POINTS
}
