package com.solrovia.playfi.sdk.tidal;

/**
 * Callback with a single completion method.
 */
public interface TidalCallback {

    /**
     * Signals completion only. No result or error is passed.
     */
    void onComplete();
}
