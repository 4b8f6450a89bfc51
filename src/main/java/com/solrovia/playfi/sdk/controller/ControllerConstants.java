package com.solrovia.playfi.sdk.controller;

/**
 * Constant values to be used at multiple locations.
 *
 * @exclude
 */
class ControllerConstants {
    /**
     * State of PlayFi Controller.
     */
    enum ControllerState {
        /**
         * Searching for PlayFi devices.
         */
        SEARCHING_FOR_PLAYFI_DEVICES_STATE,

        /**
         * PlayFi devices found, not paired.
         */
        PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE,

        /**
         * Attempting to pair.
         */
        ATTEMPTING_TO_PAIR_STATE,

        /**
         * Paired, not streaming.
         */
        PAIRED_NOT_STREAMING_STATE,

        /**
         * Paired and currently streaming.
         */
        PAIRED_CURRENTLY_STREAMING_STATE,

        /**
         * Paired, streaming paused.
         */
        PAIRED_STREAMING_PAUSED_STATE,

        /**
         * The controller is not in a zone.
         */
        ZONE_NOT_PAIRED,
    }

    /**
     * The aggregation modes.
     */
    enum AggregationMode {
        /**
         * Average of the values.
         */
        AVERAGE,

        /**
         * Largest of the values.
         */
        MAXIMUM
    }

    /**
     * Default value for the aggregation mode.
     */
    final static AggregationMode defaultAggregation = AggregationMode.MAXIMUM;

    /**
     * Default id list.
     */
    final static int[] defaultIds = new int[]{
            8675300,
            8675301,
            8675302,
            8675303,
            8675304,
            8675305,
            8675306,
            8675307,
            8675308,
            8675309};
}
