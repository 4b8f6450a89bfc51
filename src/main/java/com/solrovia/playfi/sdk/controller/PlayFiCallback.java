package com.solrovia.playfi.sdk.controller;

/**
 * Callback notified with a boolean state.
 */
public interface PlayFiCallback {
    /**
     * Called with the new enabled state whenever it changes.
     */
    void onEnabledChanged(boolean enabled);
}
