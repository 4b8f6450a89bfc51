/*
 * How much of an item has been played: never, partly or fully.
 */
package com.solrovia.playfi.sdk.siriusxm;

public enum PlayedState {
    NEVER_PLAYED,
    PARTIALLY_PLAYED,
    FULLY_PLAYED
}
