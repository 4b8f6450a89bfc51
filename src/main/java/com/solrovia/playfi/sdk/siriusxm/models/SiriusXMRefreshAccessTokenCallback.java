package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Called by the native library when it needs a fresh access token; errorCode is a SiriusXmStatus
 * code.
 */
public interface SiriusXMRefreshAccessTokenCallback {

    void getFreshAccessTokenCallback(int errorCode);
}
