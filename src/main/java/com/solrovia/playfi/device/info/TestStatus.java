package com.solrovia.playfi.device.info;

/**
 * Enum representing the current status of a wifi connection test.
 */
public enum TestStatus {

    /** No test is running and there are no results */
    NOT_TESTING,

    /** A test is currently being run */
    CONNECTING,

    /** A test has completed and it failed */
    FAILURE,

    /** A test has completed and it succeeded */
    SUCCESS
}
