package com.solrovia.playfi.sdk.controller;

/**
 * The different types of devices used to indicate what model of Speaker a {@link SpeakerController} object represents.
 */
public enum DeviceType2 {

    /**
     * The different speakers that are capable of Network connectivity.
     */
    SPEAKER,

    /**
     * The different receivers that are capable of Network connectivity.
     */
    RECEIVER
}
