package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration defines the states of the connection to the primary PlayFi device.
 */
public enum PrimaryDeviceState {
    /**
     * Still paired to the primary PlayFi device.
     */
    STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE,

    /**
     * The primary PlayFi device was lost.
     */
    PRIMARY_PLAYFI_DEVICE_LOST,

    /**
     * Wi-Fi was lost or the access point changed.
     */
    WIFI_LOST_OR_ACCESS_POINT_CHANGED
}
