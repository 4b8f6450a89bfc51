/*
 * Two values that mark playback as live or non-live.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum LiveType {
    NON_LIVE,
    LIVE
}
