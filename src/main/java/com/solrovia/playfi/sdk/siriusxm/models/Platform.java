package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * The platform the app runs on. The ordinal is sent to the native library.
 */
public enum Platform {
    HOME
}
