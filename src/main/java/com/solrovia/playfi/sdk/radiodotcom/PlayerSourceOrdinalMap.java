/*
 * Maps MediaSourceType ordinals to small ints (podcast 1, station 2, others 0), and each
 * assignment skips a constant that is missing at run time.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.player.MediaSourceType;

class PlayerSourceOrdinalMap {
    static final int[] ordinalMap = new int[MediaSourceType.values().length];
    static{
        try {ordinalMap[MediaSourceType.RADIODOTCOM_PODCAST.ordinal()] = 1;} catch(NoSuchFieldError ignored) {}
        try {ordinalMap[MediaSourceType.RADIODOTCOM_STATION.ordinal()] = 2;} catch(NoSuchFieldError ignored) {}
    }
}
