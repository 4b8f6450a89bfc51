package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration defines the different types of zone ids.
 */
public enum ZoneId {
    ZONE_0,

    ZONE_1,

    ZONE_2,

    ZONE_3,

    /**
     * Redistribution zone.
     */
    REDISTRIBUTION_ZONE,

    /**
     * Rear channel zone.
     */
    REAR_CHANNEL_ZONE,

    /**
     * Remote control zone.
     */
    REMOTE_CONTROL_ZONE,
}
