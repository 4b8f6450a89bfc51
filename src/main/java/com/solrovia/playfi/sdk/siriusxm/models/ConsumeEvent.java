package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Events of a media consumption report. The ordinal is sent to the native library.
 */
public enum ConsumeEvent {
    CONSUME_EVENT_START,
    END,
    MARKER_START,
    MARKER_END,
    PAUSE,
    RESUME,
    UPDATE
}
