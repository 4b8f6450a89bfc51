package com.solrovia.playfi.sdk.iheartradio;

/**
 * Declared in the order ONE, TWO, DONE. Anything relying on ordinal() or values() depends on
 * keeping that order.
 */
public enum StreamReportType {
    REPORT_STREAM_ONE,
    REPORT_STREAM_TWO,
    REPORT_STREAM_DONE;

    /**
     * Enum representing the ways a stream could end.
     */
    public enum StreamEndReason {
        /**
         * Stream is played until the end.
         */
        STREAM_COMPLETED,

        /**
         * Stream is skipped.
         */
        STREAM_SKIPPED,

        /**
         * Stream playback is stopped.
         */
        STREAM_STOPPED,

        /**
         * Stream playback is stopped because the station has changed.
         */
        STREAM_STATION_CHANGED,

        /**
         * Stream playback is stopped because the app is closed.
         */
        APP_CLOSED
    }
}
