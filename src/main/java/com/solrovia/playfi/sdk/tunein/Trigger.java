package com.solrovia.playfi.sdk.tunein;

/**
 * The event a listening report tells of; its ordinal goes to the native report.
 */
public enum Trigger {
    PERIODIC,
    PAUSE,
    STOP,
    END,
    FAIL
}
