package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration defines the different error types reported by PlayFi Controller.
 */
public enum ErrorType {
    /**
     * No error.
     */
    NO_ERROR,

    /**
     * There is no internet connection.
     */
    NO_INTERNET_CONNECTION,

    /**
     * There is an error during playback.
     */
    PLAYFI_PLAYBACK_ERROR
}
