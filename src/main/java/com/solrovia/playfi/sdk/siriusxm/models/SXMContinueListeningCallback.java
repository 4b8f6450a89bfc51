package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Told whether the session could be resumed after the inactivity timeout ("continue listening").
 */
public interface SXMContinueListeningCallback {

    void onContinueListeningSuccess();

    void onContinueListeningFailure();
}
