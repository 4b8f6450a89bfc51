package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Where consumed audio is played. The ordinal is sent to the native library.
 */
public enum AudioOutput {
    SPEAKER
}
