/*
 * Single callback whose onDone takes no arguments and returns nothing.
 */
package com.solrovia.playfi.sdk.rhapsody;

public interface RhapsodyCallback2 {
    void onDone();
}
