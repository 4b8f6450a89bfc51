/*
 * Callback contract with one no-argument method signalling a session change.
 */
package com.solrovia.playfi.sdk.kkbox;

public interface SessionListener {
    void onSessionChanged();
}
