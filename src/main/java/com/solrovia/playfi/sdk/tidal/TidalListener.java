/*
 * Callback interface with a single onResult method that takes no arguments and returns nothing.
 */
package com.solrovia.playfi.sdk.tidal;

public interface TidalListener {

    void onResult();
}
