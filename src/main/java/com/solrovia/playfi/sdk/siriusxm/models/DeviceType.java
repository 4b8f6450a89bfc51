package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * The kind of device the app runs on. The ordinal is sent to the native library.
 */
public enum DeviceType {
    MOBILE
}
