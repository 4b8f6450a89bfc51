/*
 * Declares one no-argument hook, onFinished, which signals completion without passing a result.
 */
package com.solrovia.playfi.sdk.soundmachine;

public interface Callback {
    void onFinished();
}
