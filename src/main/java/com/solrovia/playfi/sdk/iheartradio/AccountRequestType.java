package com.solrovia.playfi.sdk.iheartradio;

/**
 * Identifies a type of request to one of the account calls to iHeartRadio.
 */
public enum AccountRequestType {
    /**
     * Identifies a request for a code.
     */
    GET_CODE,
    /**
     * Identifies a request for the status.
     */
    GET_STATUS,
    /**
     * Identifies a third-party login request.
     */
    LOGIN_3RD_PARTY,
    /**
     * Identifies a request to log in.
     */
    LOG_IN,
    /**
     * Identifies a registration request.
     */
    REGISTRATION
}
