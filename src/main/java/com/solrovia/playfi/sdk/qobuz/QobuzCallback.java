/*
 * Declares a single no-argument, no-result callback, onDone.
 */
package com.solrovia.playfi.sdk.qobuz;

public interface QobuzCallback {
    void onDone();
}
