package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * The operating system the app runs on. The ordinal is sent to the native library.
 */
public enum DevicePlatform {
    PLATFORM_ANDROID
}
