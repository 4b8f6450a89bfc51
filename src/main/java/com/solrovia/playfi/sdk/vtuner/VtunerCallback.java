/*
 * Callback interface with a single no-argument completion hook, onFinished2.
 */
package com.solrovia.playfi.sdk.vtuner;

public interface VtunerCallback {

    void onFinished2();
}
