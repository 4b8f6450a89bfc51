package com.solrovia.playfi.sdk.controller;

/**
 * Receives the SDK's diagnostic messages.
 */
public interface MessageListener {

    void onMessage(String message);
}
