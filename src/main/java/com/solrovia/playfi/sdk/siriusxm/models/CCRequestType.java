package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Which closed-caption content a live tune asks for. The ordinal is sent to the native library.
 */
public enum CCRequestType {
    AUDIO_VIDEO
}
