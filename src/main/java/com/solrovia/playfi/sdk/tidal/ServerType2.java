/*
 * Names two server kinds, production and non-production, in that order.
 */
package com.solrovia.playfi.sdk.tidal;

public enum ServerType2 {
    PRODUCTION_SERVER,
    NON_PRODUCTION_SERVER
}
