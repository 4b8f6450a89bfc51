package com.solrovia.playfi.sdk.controller;

/**
 * Outcome of a one-shot negotiation with a speaker.
 */
public enum NegotiationResultEnum {
    SUCCESS,

    FAIL,

    FAIL_NOT_CONNECTED
}
