package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * The SiriusXM servers to use. The ordinal is sent to the native library.
 */
public enum ServerType {
    PRODUCTION,
    PRE_PRODUCTION
}
