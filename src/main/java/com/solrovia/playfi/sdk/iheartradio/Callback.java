package com.solrovia.playfi.sdk.iheartradio;

/**
 * Basic callback for methods when nothing is required to be returned but a method should be called.
 *
 */
public interface Callback {
    /**
     * Alert once an event is completed.
     */
    void onComplete();
}
