/*
 * Three possible outcomes of a token refresh, each stored with an integer code from 0 to 2.
 */
package com.solrovia.playfi.sdk.amazon;

enum TokenRefreshResult {
    RETRY_FOR_FRESH_TOKEN_ENUM(0),
    RECEIVED_FRESH_TOKEN_SUCCESSFULLY(1),
    FAILED_TO_RECEIVE_FRESH_TOKEN(2);

    private final int code;
    TokenRefreshResult(int code)
    {
        this.code = code;
    }
}
