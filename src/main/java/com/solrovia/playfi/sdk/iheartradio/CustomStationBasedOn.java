package com.solrovia.playfi.sdk.iheartradio;

/**
 * Data answered by the iHeartRadio service.
 */
public enum CustomStationBasedOn {
    CUSTOM_ARTIST,
    CUSTOM_TRACK,
    CUSTOM_LIVE
}
