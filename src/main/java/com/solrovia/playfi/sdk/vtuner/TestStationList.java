package com.solrovia.playfi.sdk.vtuner;

/**
 * The caller of an automated station test: told when the test is stopped and when it has run
 * through the stations file.
 */
public interface TestStationList {

    void onFinished();

    default void stop() {
        onFinished();
    }
}
