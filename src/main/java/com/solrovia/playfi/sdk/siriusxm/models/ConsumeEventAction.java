package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * What caused a consumption event. The ordinal is sent to the native library.
 */
public enum ConsumeEventAction {
    CONSUME_EVENT_ACTION_START,
    ACTIVE,
    PASSIVE,
    TUNE_IN,
    TUNE_OUT,
    TUNE_START,
    CONSUME_EVENT_ACTION_ERROR
}
